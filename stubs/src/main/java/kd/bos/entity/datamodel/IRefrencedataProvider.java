// Stand-in for the host platform's IRefrencedataProvider: fills the records that new bills refer to.
package kd.bos.entity.datamodel;

import kd.bos.dataentity.metadata.IDataEntityType;

public interface IRefrencedataProvider {

    void fillReferenceData(Object[] dataEntitys, IDataEntityType dataType);
}
