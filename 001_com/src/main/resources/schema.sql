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

-- 设计器流程模型表
CREATE TABLE IF NOT EXISTS A1_DE_MODEL (
    id                   VARCHAR(64) NOT NULL PRIMARY KEY,
    model_key            VARCHAR(255),
    name                 VARCHAR(255),
    description          VARCHAR(2000),
    status               VARCHAR(32),
    tenant               VARCHAR(64),
    ext_task_expire_json TEXT,
    business_type        VARCHAR(255),
    process_expression   VARCHAR(2000),
    deploy_id            VARCHAR(64),
    def_id               VARCHAR(255),
    version              INT,
    main_process         INT,
    model_error_count    INT,
    model_xml            LONGBLOB,
    create_by            VARCHAR(255),
    create_by_id         VARCHAR(64),
    create_time          DATETIME,
    update_by            VARCHAR(255),
    update_by_id         VARCHAR(64),
    update_time          DATETIME,
    KEY idx_a1_de_model_key (tenant, model_key)
);

-- 流程按钮表（设计器按节点类型可选的按钮）
CREATE TABLE IF NOT EXISTS bpm_btn (
    id        BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    btn_type  VARCHAR(32),
    alias     VARCHAR(64),
    btn_name  VARCHAR(64),
    css_name  VARCHAR(255),
    sort      INT,
    tenant_id VARCHAR(64)
);

-- 默认按钮：发起节点启动流程；任务节点为 BpmnActionEnum 的各办理动作
INSERT IGNORE INTO bpm_btn (id, btn_type, alias, btn_name, css_name, sort) VALUES
    (1, 'StartEvent', 'startProcess', '启动流程', 'btn btn-primary fa fa-send ng-scope', 1),
    (2, 'UserTask', 'agree', '同意', 'btn btn-primary fa fa-check ng-scope', 2),
    (3, 'UserTask', 'pass', '通过', 'btn btn-primary fa fa-check ng-scope', 3),
    (4, 'UserTask', 'unPass', '拒绝', 'btn btn-primary fa fa-close ng-scope backToNode', 4),
    (5, 'UserTask', 'backToNode', '驳回', 'btn btn-primary fa fa-reply ng-scope backToNode', 5),
    (6, 'UserTask', 'addPreNode', '前加签', 'btn btn-primary fa fa-plus ng-scope', 6),
    (7, 'UserTask', 'fetchPreNode', '取回前加签', 'btn btn-primary fa fa-undo ng-scope', 7),
    (8, 'UserTask', 'transactionUrge', '事务催办', 'btn btn-primary fa fa-bell ng-scope', 8),
    (9, 'UserTask', 'fetchBack', '取回', 'btn btn-primary fa fa-undo ng-scope', 9);

-- 流程实例主表
CREATE TABLE IF NOT EXISTS A1_FLOW_INSTANCE (
    id             VARCHAR(64) NOT NULL PRIMARY KEY,
    proc_inst_id   VARCHAR(64),
    proc_def_id    VARCHAR(255),
    proc_title     VARCHAR(500),
    business_id    VARCHAR(64),
    business_type  VARCHAR(64),
    status         VARCHAR(32),
    create_by_id   VARCHAR(64),
    create_by      VARCHAR(255),
    tenant         VARCHAR(64),
    create_time    DATETIME,
    proc_end_time  DATETIME,
    KEY idx_a1_flow_instance_proc (proc_inst_id),
    KEY idx_a1_flow_instance_business (business_id)
);

-- 任务轨迹（审批记录）
CREATE TABLE IF NOT EXISTS A1_FLOW_TASK_TRAJECTORY (
    id             VARCHAR(64) NOT NULL PRIMARY KEY,
    proc_inst_id   VARCHAR(64),
    proc_def_id    VARCHAR(255),
    activity_id    VARCHAR(255),
    activity_type  VARCHAR(32),
    task_id        VARCHAR(64),
    source_task_id VARCHAR(64),
    task_title     VARCHAR(500),
    assignee_id    VARCHAR(64),
    assignee_name  VARCHAR(255),
    opinion        VARCHAR(2000),
    status         VARCHAR(32),
    status_val     VARCHAR(64),
    create_time    DATETIME(3),
    end_time       DATETIME(3),
    KEY idx_a1_trajectory_proc (proc_inst_id),
    KEY idx_a1_trajectory_task (task_id)
);

-- 任务转办记录
CREATE TABLE IF NOT EXISTS A1_FLOW_TASK_TRANSFER_LOG (
    id                     VARCHAR(64) NOT NULL PRIMARY KEY,
    previous_assignee_id   VARCHAR(64),
    previous_assignee_name VARCHAR(255),
    new_assignee_id        VARCHAR(64),
    new_assignee_name      VARCHAR(255),
    opinion                VARCHAR(2000),
    create_time            DATETIME,
    proc_inst_id           VARCHAR(64),
    task_id                VARCHAR(64),
    execution_id           VARCHAR(64),
    proc_def_id            VARCHAR(255),
    task_title             VARCHAR(500)
);

-- 流程实例自有模型（添加节点后的模型），MI_COMPLETE 为版本号
CREATE TABLE IF NOT EXISTS ACT_RE_PROCDEF_INSTANCE_MODEL (
    id               VARCHAR(64) NOT NULL PRIMARY KEY,
    PROC_INST_ID     VARCHAR(64),
    PROC_DEF_ID      VARCHAR(255),
    MI_COMPLETE      VARCHAR(16),
    CREATE_TIME      DATETIME,
    NODE_ID          VARCHAR(255),
    NODE_NAME        VARCHAR(255),
    CREATE_USER_ID   VARCHAR(64),
    EXT_JSON         LONGTEXT,
    MODEL_EDITOR_XML LONGBLOB,
    KEY idx_instance_model_proc (PROC_INST_ID)
);

-- 流程实例添加节点记录
CREATE TABLE IF NOT EXISTS ACT_RE_PROCDEF_INSTANCE_MODEL_LOG (
    ID_          BIGINT NOT NULL AUTO_INCREMENT PRIMARY KEY,
    NODE_ID      VARCHAR(255),
    NAME         VARCHAR(255),
    PRE_NODE_ID  VARCHAR(255),
    NEXT_NODE_ID VARCHAR(255),
    PROC_DEF_ID  VARCHAR(255),
    PROC_ID      VARCHAR(64),
    NODE_TYPE    VARCHAR(32),
    NODE_INFO    TEXT,
    KEY idx_instance_model_log_proc (PROC_ID)
);

-- 任务池：父任务分发给多个处理人的池任务
CREATE TABLE IF NOT EXISTS BPM_TASK_POOL (
    ID                       VARCHAR(64) NOT NULL PRIMARY KEY,
    DEF_ID                   VARCHAR(255),
    PROC_INST_ID             VARCHAR(64),
    GROUP_ID                 VARCHAR(255),
    USER_NO                  VARCHAR(64),
    BATCH_ID                 VARCHAR(64),
    STRATEGY_ID              INT,
    PARENT_TASK_ID           VARCHAR(64),
    TASK_ID                  VARCHAR(64),
    ORDER_ID                 INT,
    MULTI_PLAYER_STRATEGY_ID INT,
    HANDLER_ID               VARCHAR(64),
    AGREE_RESULT             INT,
    CREATE_TIME              DATETIME(3),
    END_TIME                 DATETIME(3),
    KEY idx_bpm_task_pool_proc (PROC_INST_ID),
    KEY idx_bpm_task_pool_task (TASK_ID)
);

-- 任务附件（办理意见）
CREATE TABLE IF NOT EXISTS bpm_task_attachment (
    id                  VARCHAR(64) NOT NULL PRIMARY KEY,
    model_key           VARCHAR(255),
    def_id              VARCHAR(255),
    process_instance_id VARCHAR(64),
    task_id             VARCHAR(64),
    biz_node            VARCHAR(32),
    biz_status          VARCHAR(32),
    user_no             VARCHAR(64),
    opinion             VARCHAR(4000),
    create_time         DATETIME,
    update_time         DATETIME,
    KEY idx_bpm_task_attachment_proc (process_instance_id),
    KEY idx_bpm_task_attachment_task (task_id)
);

-- 任务附件文件
CREATE TABLE IF NOT EXISTS bpm_task_attachment_detailed (
    id          VARCHAR(64) NOT NULL PRIMARY KEY,
    parent_id   VARCHAR(64),
    file_name   VARCHAR(255),
    file_url    VARCHAR(1000),
    file_size   BIGINT,
    file_type   VARCHAR(64),
    create_time DATETIME,
    KEY idx_bpm_task_attachment_detailed_parent (parent_id)
);
