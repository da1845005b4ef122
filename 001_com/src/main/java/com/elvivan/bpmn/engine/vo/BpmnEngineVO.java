/*
 * Holds the settings used to start the process engine: an engine name, on/off switches for
 * optional features and services, bulk insert and history options, async executor tuning numbers,
 * diagram font and drawing options, XML encoding and a tenant value. Most accessors just read or
 * write a field. Five of the boolean getters instead probe the class loader for a fixed class name
 * and switch their flag to true when that class loads, so they report what is on the classpath,
 * not only what was set. getNoTenantId returns a fixed placeholder text in place of an empty
 * value.
 */
package com.elvivan.bpmn.engine.vo;

import org.apache.commons.lang3.StringUtils;

/**
 * <p>描述: 引擎启动参数VO</p>
 **/
public class BpmnEngineVO {

    private String name;//引擎名称

    /**
     * Defaults to false, but isEnableElasticSearch overwrites it with true whenever its probe
     * class loads, so a read can change the stored value.
     */
    private boolean enableElasticSearch;//是否启动es引擎插件

    private boolean enableMongodb;//是否启动mongodb引擎插件

    private boolean enableJob;//是否启动任务调度

    private boolean enableRedis;//是集群部署使用是否使用 true的话redis要配置正确

    private boolean enableConcurrentDeployer;//是否启用海量流程定义并发部署插件

    private boolean enableTaskHidden;//是否启用海量用户任务并发分发插件

    private boolean enableMail; //是否启动邮件服务

    private boolean enableMobileMsg;//是否启动短信服务

    private boolean enableBatchTask;//是否启动批量任务转办功能

    private boolean isMultiple;//是否集群模式

    //------------------------------------扩展属性-----------------------------------------------------

    private boolean isLoopTask;//是否支持加签功能

    /**
     * Defaults: bulk insert on, at most 100 statements per bulk insert, and database history on.
     * These protected fields can also be reached by subclasses and by classes in this package.
     */
    protected boolean isBulkInsertEnabled = true;//批量插入开关

    protected int maxNrOfStatementsInBulkInsert = 100;//批量插入的最大语句数

    protected boolean isDbHistoryUsed = true;//全局历史开关

    /**
     * Has no default history level, so it stays null until setHistory is called.
     */
    protected String history;//全局历史级别

    protected boolean enableProcessDefinitionHistoryLevel;//是否启用流程定义级别的历史级别

    /**
     * Async executor defaults: 3 retries, a core and maximum pool size of 3 each, keep-alive 5000,
     * a queue of 100 and 60 seconds to wait on shutdown. It takes 1 timer job and 1 async job per
     * acquisition, and each wait, lock and reset value is 1000. Only the retry count is private;
     * the rest have package access, so other classes in this package can change them without the
     * setters.
     */
    private int  asyncExecutorNumberOfRetries = 3;

    int asyncExecutorCorePoolSize = 3;

    int asyncExecutorMaxPoolSize = 3;

    long asyncExecutorThreadKeepAliveTime = 5000L;

    int asyncExecutorThreadPoolQueueSize = 100;

    long asyncExecutorSecondsToWaitOnShutdown = 60L;

    int asyncExecutorMaxTimerJobsPerAcquisition = 1;

    int asyncExecutorMaxAsyncJobsDuePerAcquisition = 1;

    int asyncExecutorDefaultTimerJobAcquireWaitTime = 1000;

    int asyncExecutorDefaultQueueSizeFullWaitTime = 1000;

    int asyncExecutorTimerLockTimeInMillis = 1000;

    int asyncExecutorResetExpiredJobsInterval = 1000;

    int asyncExecutorResetExpiredJobsMaxTimeout = 1000;

    int asyncExecutorResetExpiredJobsPageSize = 1000;

    /**
     * All three diagram font names default to the same Chinese font name. Their setters accept any
     * value, null included.
     */
    String activityFontName = "宋体";

    String labelFontName = "宋体";

    String annotationFontName = "宋体";

    boolean drawSequenceFlowNameWithNoLabelDI = true;

    /**
     * Diagram generation on deploy is off by default; its accessors are isCreateDiagramOnDeploy
     * and setCreateDiagramOnDeploy.
     */
    boolean  isCreateDiagramOnDeploy = false;

    /**
     * Stays UTF-8 unless set otherwise, and the setter does not check that the name is a valid
     * charset.
     */
    protected String  xmlEncoding = "UTF-8";

    /**
     * A primitive with no initializer, so it reads false until set, like the other plain switches.
     */
    protected boolean asyncHistoryExecutorActivate;

    public int getAsyncExecutorNumberOfRetries() {
        return asyncExecutorNumberOfRetries;
    }

    public void setAsyncExecutorNumberOfRetries(int asyncExecutorNumberOfRetries) {
        this.asyncExecutorNumberOfRetries = asyncExecutorNumberOfRetries;
    }

    public int getAsyncExecutorCorePoolSize() {
        return asyncExecutorCorePoolSize;
    }

    public void setAsyncExecutorCorePoolSize(int asyncExecutorCorePoolSize) {
        this.asyncExecutorCorePoolSize = asyncExecutorCorePoolSize;
    }

    public int getAsyncExecutorMaxPoolSize() {
        return asyncExecutorMaxPoolSize;
    }

    public void setAsyncExecutorMaxPoolSize(int asyncExecutorMaxPoolSize) {
        this.asyncExecutorMaxPoolSize = asyncExecutorMaxPoolSize;
    }

    public long getAsyncExecutorThreadKeepAliveTime() {
        return asyncExecutorThreadKeepAliveTime;
    }

    public void setAsyncExecutorThreadKeepAliveTime(long asyncExecutorThreadKeepAliveTime) {
        this.asyncExecutorThreadKeepAliveTime = asyncExecutorThreadKeepAliveTime;
    }

    public int getAsyncExecutorThreadPoolQueueSize() {
        return asyncExecutorThreadPoolQueueSize;
    }

    public void setAsyncExecutorThreadPoolQueueSize(int asyncExecutorThreadPoolQueueSize) {
        this.asyncExecutorThreadPoolQueueSize = asyncExecutorThreadPoolQueueSize;
    }

    public int getAsyncExecutorMaxTimerJobsPerAcquisition() {
        return asyncExecutorMaxTimerJobsPerAcquisition;
    }

    public void setAsyncExecutorMaxTimerJobsPerAcquisition(int asyncExecutorMaxTimerJobsPerAcquisition) {
        this.asyncExecutorMaxTimerJobsPerAcquisition = asyncExecutorMaxTimerJobsPerAcquisition;
    }

    public int getAsyncExecutorMaxAsyncJobsDuePerAcquisition() {
        return asyncExecutorMaxAsyncJobsDuePerAcquisition;
    }

    public void setAsyncExecutorMaxAsyncJobsDuePerAcquisition(int asyncExecutorMaxAsyncJobsDuePerAcquisition) {
        this.asyncExecutorMaxAsyncJobsDuePerAcquisition = asyncExecutorMaxAsyncJobsDuePerAcquisition;
    }

    public int getAsyncExecutorDefaultTimerJobAcquireWaitTime() {
        return asyncExecutorDefaultTimerJobAcquireWaitTime;
    }

    public void setAsyncExecutorDefaultTimerJobAcquireWaitTime(int asyncExecutorDefaultTimerJobAcquireWaitTime) {
        this.asyncExecutorDefaultTimerJobAcquireWaitTime = asyncExecutorDefaultTimerJobAcquireWaitTime;
    }

    public int getAsyncExecutorDefaultQueueSizeFullWaitTime() {
        return asyncExecutorDefaultQueueSizeFullWaitTime;
    }

    public void setAsyncExecutorDefaultQueueSizeFullWaitTime(int asyncExecutorDefaultQueueSizeFullWaitTime) {
        this.asyncExecutorDefaultQueueSizeFullWaitTime = asyncExecutorDefaultQueueSizeFullWaitTime;
    }

    public int getAsyncExecutorTimerLockTimeInMillis() {
        return asyncExecutorTimerLockTimeInMillis;
    }

    public void setAsyncExecutorTimerLockTimeInMillis(int asyncExecutorTimerLockTimeInMillis) {
        this.asyncExecutorTimerLockTimeInMillis = asyncExecutorTimerLockTimeInMillis;
    }

    public int getAsyncExecutorResetExpiredJobsInterval() {
        return asyncExecutorResetExpiredJobsInterval;
    }

    public void setAsyncExecutorResetExpiredJobsInterval(int asyncExecutorResetExpiredJobsInterval) {
        this.asyncExecutorResetExpiredJobsInterval = asyncExecutorResetExpiredJobsInterval;
    }

    public int getAsyncExecutorResetExpiredJobsMaxTimeout() {
        return asyncExecutorResetExpiredJobsMaxTimeout;
    }

    public void setAsyncExecutorResetExpiredJobsMaxTimeout(int asyncExecutorResetExpiredJobsMaxTimeout) {
        this.asyncExecutorResetExpiredJobsMaxTimeout = asyncExecutorResetExpiredJobsMaxTimeout;
    }

    public int getAsyncExecutorResetExpiredJobsPageSize() {
        return asyncExecutorResetExpiredJobsPageSize;
    }

    public void setAsyncExecutorResetExpiredJobsPageSize(int asyncExecutorResetExpiredJobsPageSize) {
        this.asyncExecutorResetExpiredJobsPageSize = asyncExecutorResetExpiredJobsPageSize;
    }



    public String getActivityFontName() {
        return activityFontName;
    }

    public void setActivityFontName(String activityFontName) {
        this.activityFontName = activityFontName;
    }

    public String getLabelFontName() {
        return labelFontName;
    }

    public void setLabelFontName(String labelFontName) {
        this.labelFontName = labelFontName;
    }

    public String getAnnotationFontName() {
        return annotationFontName;
    }

    public void setAnnotationFontName(String annotationFontName) {
        this.annotationFontName = annotationFontName;
    }

    public boolean isDrawSequenceFlowNameWithNoLabelDI() {
        return drawSequenceFlowNameWithNoLabelDI;
    }

    public void setDrawSequenceFlowNameWithNoLabelDI(boolean drawSequenceFlowNameWithNoLabelDI) {
        this.drawSequenceFlowNameWithNoLabelDI = drawSequenceFlowNameWithNoLabelDI;
    }

    public boolean isCreateDiagramOnDeploy() {
        return isCreateDiagramOnDeploy;
    }

    public void setCreateDiagramOnDeploy(boolean createDiagramOnDeploy) {
        isCreateDiagramOnDeploy = createDiagramOnDeploy;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Each call repeats the class loader lookup, and nothing is cached apart from the field itself
     * once it is true.
     */
    public boolean isEnableElasticSearch() {
        try {
            // loadClass throws ClassNotFoundException when the class is absent, and the empty
            // catch swallows it. An absent class therefore leaves the field at whatever was last
            // set.
            Class<?> _class=this.getClass().getClassLoader().loadClass("com.pangubpm.es.EsProcessEngineConfiguration");
            if(_class!=null){
                enableElasticSearch=true;
            }
        } catch (Exception e) {}
        // Example: after setEnableElasticSearch(false), this returns true if the probe class loads
        // and false if it does not. A true flag stays true until a setter changes it, and even
        // then the next read sets it back while the class is still loadable.
        return enableElasticSearch;
    }

    /**
     * Setting false only lasts while the probe class is absent, because the getter probes again on
     * every read.
     */
    public void setEnableElasticSearch(boolean enableElasticSearch) {
        this.enableElasticSearch = enableElasticSearch;
    }

    /**
     * Uses the same probe pattern as isEnableElasticSearch, with its own fixed class name.
     */
    public boolean isEnableMongodb() {
        try {
            Class<?> _class=this.getClass().getClassLoader().loadClass("com.pangubpm.mongdb.MdProcessEngineConfiguration");
            if(_class!=null){
                enableMongodb=true;
            }
        } catch (Exception e) {}
        return enableMongodb;
    }

    public void setEnableMongodb(boolean enableMongodb) {
        this.enableMongodb = enableMongodb;
    }

    /**
     * This switch, Redis, mail, SMS and batch task have no probe: they return exactly what was
     * last set, false by default.
     */
    public boolean isEnableJob() {
        return enableJob;
    }

    public void setEnableJob(boolean enableJob) {
        this.enableJob = enableJob;
    }

    public boolean isEnableRedis() {
        return enableRedis;
    }

    public void setEnableRedis(boolean enableRedis) {
        this.enableRedis = enableRedis;
    }
    public boolean isMultiple() {
        return isMultiple;
    }

    /**
     * The setter is named setMultiple, without the is prefix that the field carries.
     */
    public void setMultiple(boolean multiple) {
        isMultiple = multiple;
    }

    public long getAsyncExecutorSecondsToWaitOnShutdown() {
        return asyncExecutorSecondsToWaitOnShutdown;
    }

    public void setAsyncExecutorSecondsToWaitOnShutdown(long asyncExecutorSecondsToWaitOnShutdown) {
        this.asyncExecutorSecondsToWaitOnShutdown = asyncExecutorSecondsToWaitOnShutdown;
    }

    public String getXmlEncoding() {
        return xmlEncoding;
    }

    public void setXmlEncoding(String xmlEncoding) {
        this.xmlEncoding = xmlEncoding;
    }

    /**
     * Uses the same probe pattern with its own class name; a successful load flips the field to
     * true.
     */
    public boolean isEnableConcurrentDeployer() {
        try {
            Class<?> _class=this.getClass().getClassLoader().loadClass("com.pangubpm.concurrent.ProcessDeployer");
            if(_class!=null){
                enableConcurrentDeployer=true;
            }
        } catch (Exception e) {}
        return enableConcurrentDeployer;
    }

    public void setEnableConcurrentDeployer(boolean enableConcurrentDeployer) {
        this.enableConcurrentDeployer = enableConcurrentDeployer;
    }

    /**
     * Uses the same probe pattern with its own class name; a successful load flips the field to
     * true.
     */
    public boolean isEnableTaskHidden() {
        try {
            Class<?> _class=this.getClass().getClassLoader().loadClass("com.pangubpm.concurrent.TaskHidden");
            if(_class!=null){
                enableTaskHidden=true;
            }
        } catch (Exception e) {}
        return enableTaskHidden;
    }

    public void setEnableTaskHidden(boolean enableTaskHidden) {
        this.enableTaskHidden = enableTaskHidden;
    }

    /**
     * Uses the same probe pattern as the other plugin getters, so this getter can flip the field
     * to true.
     */
    public boolean isLoopTask() {
            try {
                Class<?> _class=this.getClass().getClassLoader().loadClass("com.pangubpm.loop.TaskLoopStrategy");
                if(_class!=null){
                    isLoopTask=true;
                }
            } catch (Exception e) {}
        return isLoopTask;
    }

    public void setLoopTask(boolean loopTask) {
        isLoopTask = loopTask;
    }

    public boolean isBulkInsertEnabled() {
        return isBulkInsertEnabled;
    }

    public void setBulkInsertEnabled(boolean bulkInsertEnabled) {
        isBulkInsertEnabled = bulkInsertEnabled;
    }

    /**
     * There is no range check, so a zero or negative batch limit is stored as given.
     */
    public int getMaxNrOfStatementsInBulkInsert() {
        return maxNrOfStatementsInBulkInsert;
    }

    public void setMaxNrOfStatementsInBulkInsert(int maxNrOfStatementsInBulkInsert) {
        this.maxNrOfStatementsInBulkInsert = maxNrOfStatementsInBulkInsert;
    }

    public boolean isDbHistoryUsed() {
        return isDbHistoryUsed;
    }

    public void setDbHistoryUsed(boolean dbHistoryUsed) {
        isDbHistoryUsed = dbHistoryUsed;
    }

    public String getHistory() {
        return history;
    }

    public void setHistory(String history) {
        this.history = history;
    }

    public boolean isAsyncHistoryExecutorActivate() {
        return asyncHistoryExecutorActivate;
    }

    public void setAsyncHistoryExecutorActivate(boolean asyncHistoryExecutorActivate) {
        this.asyncHistoryExecutorActivate = asyncHistoryExecutorActivate;
    }

    public boolean isEnableProcessDefinitionHistoryLevel() {
        return enableProcessDefinitionHistoryLevel;
    }

    public void setEnableProcessDefinitionHistoryLevel(boolean enableProcessDefinitionHistoryLevel) {
        this.enableProcessDefinitionHistoryLevel = enableProcessDefinitionHistoryLevel;
    }

    /**
     * A public field, so code can assign it directly and bypass setNoTenantId. It starts as an
     * empty string.
     */
    public String noTenantId="";

    public String getNoTenantId() {
        // StringUtils.isEmpty is true for both null and an empty string, so either value returns
        // the fixed placeholder text. A string of spaces is not empty and is returned unchanged.
        if(StringUtils.isEmpty(noTenantId)){
            return "没有设置";
        }
        return noTenantId;
    }

    public void setNoTenantId(String noTenantId) {
        this.noTenantId = noTenantId;
    }

    public boolean isEnableMail() {
        return enableMail;
    }

    public void setEnableMail(boolean enableMail) {
        this.enableMail = enableMail;
    }

    public boolean isEnableMobileMsg() {
        return enableMobileMsg;
    }

    public void setEnableMobileMsg(boolean enableMobileMsg) {
        this.enableMobileMsg = enableMobileMsg;
    }

    public boolean isEnableBatchTask() {
        return enableBatchTask;
    }

    public void setEnableBatchTask(boolean enableBatchTask) {
        this.enableBatchTask = enableBatchTask;
    }
}
