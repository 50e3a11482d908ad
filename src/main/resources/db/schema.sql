-- 采购参数表：参数标识 -> 参数值
CREATE TABLE t_pm_dbparam (fkey VARCHAR(100) PRIMARY KEY, fvalue VARCHAR(2000));
