-- 项目自有表（引擎 ACT_* 表由 Flowable 自行创建）

-- SQL执行日志表
CREATE TABLE IF NOT EXISTS A1_FLOW_SQL_LOG (
    id                  VARCHAR(64) NOT NULL PRIMARY KEY,
    sql_content         TEXT,
    mapped_statement_id VARCHAR(255),
    resource_path       VARCHAR(255),
    cost_time           INT,
    sql_command_type    VARCHAR(32),
    create_time         DATETIME
);

-- 任务抄送接收人表
CREATE TABLE IF NOT EXISTS A1_FLOW_TASK_COMMU_RECEIVER (
    id           VARCHAR(64) NOT NULL PRIMARY KEY,
    proc_def_id  VARCHAR(255),
    proc_inst_id VARCHAR(64),
    task_id      VARCHAR(64),
    commu_id     VARCHAR(64),
    commu        VARCHAR(255),
    batch_id     VARCHAR(64),
    task_title   VARCHAR(255),
    receiver_id  VARCHAR(64),
    receiver     VARCHAR(255),
    is_read      TINYINT(1),
    opinion      VARCHAR(2000),
    receive_time DATETIME,
    read_time    DATETIME,
    commu_time   DATETIME
);
