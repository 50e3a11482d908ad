-- Stand-in for the host platform's inventory balance tables: the columns that the project's SQL reads
CREATE TABLE t_im_inv_realbalance (fid BIGINT PRIMARY KEY, forgid BIGINT, fmaterialid BIGINT, fbaseunitid BIGINT,
    fqty DECIMAL(23, 10), fbaseqty DECIMAL(23, 10));
CREATE TABLE t_im_inv_realbalance_a (fid BIGINT PRIMARY KEY, flockqty DECIMAL(23, 10), flockbaseqty DECIMAL(23, 10));
