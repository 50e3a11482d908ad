// Stand-in for the host platform's IDataEntityType: the type of an entity's data.
package kd.bos.dataentity.metadata;

public interface IDataEntityType {
}
