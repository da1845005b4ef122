/*
 * Wires the Flowable process engine into Spring and exposes its services and a Redis template as
 * beans. springProcessEngineConfiguration assembles the engine settings from the data source, the
 * transaction manager and SrmBpmnProperties. It also installs the custom id generator, event
 * listener, behavior and parse factories, MyBatis mapper and interceptor, function delegate and
 * definition cache. The processEngine bean hands that configuration to a ProcessEngineFactoryBean
 * after running the registered configurers. Each service bean is then read from the built engine,
 * so the services exist only once the engine has been created.
 */
package com.elvivan.bpmn.engine.config;

import com.elvivan.bpmn.common.config.SrmBpmnProperties;
import com.elvivan.bpmn.engine.core.PanduDateFunctionDelegate;
import com.elvivan.bpmn.engine.event.A1BpmEventListener;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.sql.DataSource;

import org.flowable.common.engine.api.delegate.event.FlowableEventListener;
import org.flowable.common.engine.impl.innermapper.nodeoperate.A1ProcessInstanceLogDao;
import org.flowable.engine.DynamicBpmnService;
import org.flowable.engine.HistoryService;
import org.flowable.engine.IdentityService;
import org.flowable.engine.ManagementService;
import org.flowable.engine.ProcessEngine;
import org.flowable.engine.ProcessMigrationService;
import org.flowable.engine.impl.bpmn.parser.A1BpmnParseFactory;
import org.flowable.engine.impl.jobexecutor.CompleteTimerEventJobHandler;
import org.flowable.engine.impl.persistence.deploy.A1ProcessDefinitionCache;
import org.flowable.engine.RepositoryService;
import org.flowable.engine.RuntimeService;
import org.flowable.engine.TaskService;
import org.flowable.engine.test.profiler.FlowableProfiler;
import org.flowable.spring.ProcessEngineFactoryBean;
import org.flowable.sql.SqlListenerInterceptor;
import org.flowable.spring.SpringProcessEngineConfiguration;
import org.flowable.spring.boot.BaseEngineConfigurationWithConfigurers;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.redis.connection.lettuce.LettuceConnectionFactory;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.data.redis.serializer.GenericJackson2JsonRedisSerializer;
import org.springframework.data.redis.serializer.StringRedisSerializer;
import org.springframework.transaction.PlatformTransactionManager;

@Configuration
public class BpmProcessEngineConfig extends BaseEngineConfigurationWithConfigurers<SpringProcessEngineConfiguration> {

    @Autowired
    protected DataSource dataSource;

    @Autowired
    private SrmBpmnProperties srmBpmnProperties;

    @Autowired
    protected PlatformTransactionManager transactionManager;

    /**
     * Settings made here only take effect because they are applied before the processEngine
     * factory bean below builds the engine.
     */
    @Bean
    public SpringProcessEngineConfiguration springProcessEngineConfiguration() {
        SpringProcessEngineConfiguration processEngineConfiguration = new SpringProcessEngineConfiguration();
        processEngineConfiguration.setDataSource(dataSource);
        // Schema update mode and history level come from SrmBpmnProperties, so how startup treats
        // an existing database depends on that configuration.
        processEngineConfiguration.setDatabaseSchemaUpdate(srmBpmnProperties.getDatabaseSchemaUpdate());
        processEngineConfiguration.setTransactionManager(transactionManager);
        // All ids the engine generates come from SnowflakeIdGenerator, which returns IdWorker
        // string ids, instead of Flowable's default generator.
        processEngineConfiguration.setIdGenerator(new SnowflakeIdGenerator());
        //异步分布式执行器
        processEngineConfiguration.setAsyncExecutorActivate(true);
        processEngineConfiguration.setJpaHandleTransaction(false);

        //是否不使用非持久化的Jpa
        processEngineConfiguration.setJpaHandleTransaction(false);
        processEngineConfiguration.setHistoryLevel(srmBpmnProperties.getHistoryLevel());
        processEngineConfiguration.setEnableDatabaseEventLogging(false);
        processEngineConfiguration.setEnableEntityLinks(true);
        //关闭IDM引擎
        processEngineConfiguration.setDisableIdmEngine(true);
        //统计sql执行情况并打印到日志里
        processEngineConfiguration.setEnableExecutionRelationshipCounts(true);
        processEngineConfiguration.setEnableLogSqlExecutionTime(true);
        //是否支持历史任务日志记录
        processEngineConfiguration.setEnableHistoricTaskLogging(false);
        //是否开启任务关联记录
        processEngineConfiguration.setEnableTaskRelationshipCounts(false);

        // getListener() is called through the @Configuration proxy, so the same A1BpmEventListener
        // singleton bean is registered, not a second instance.
        processEngineConfiguration.setEventListeners(Arrays.<FlowableEventListener>asList(getListener()));
        // These fonts are used when the engine renders process diagrams; diagram generation at
        // deploy time is switched off below, so they apply only to diagrams generated later.
        processEngineConfiguration.setActivityFontName("宋体");
        processEngineConfiguration.setLabelFontName("宋体");
        processEngineConfiguration.setAnnotationFontName("宋体");
        // Registers the custom mapper interface with the engine's MyBatis setup so its statements
        // run through the engine's sessions.
        Set customermapperSet = new HashSet();
        customermapperSet.add(A1ProcessInstanceLogDao.class);
        processEngineConfiguration.setCustomMybatisMappers(customermapperSet);
        processEngineConfiguration.setCreateDiagramOnDeploy(false);
        // The profiler is added as a configurator, so it hooks into the configuration while the
        // engine is being built.
        FlowableProfiler flowableProfiler = new FlowableProfiler();
        processEngineConfiguration.addConfigurator(flowableProfiler);
        processEngineConfiguration.setEngineName("flowable");
        processEngineConfiguration.addEngineLifecycleListener(new CustomerProcessEngineLifecycleListener());
        // User task and multi-instance behaviors come from A1ActivityBehaviorFactory, where
        // signUsers replaces the assignee marker collection.
        processEngineConfiguration.setActivityBehaviorFactory(new A1ActivityBehaviorFactory());
        //任务超时定时器
        processEngineConfiguration.addCustomJobHandler(new CompleteTimerEventJobHandler());
        // Replaces the default factory that creates the BPMN parsers used when process models are
        // deployed.
        processEngineConfiguration.setBpmnParseFactory(new A1BpmnParseFactory());
        // SqlListenerInterceptor joins the engine's MyBatis interceptor chain, so the engine's
        // statements pass through it.
        processEngineConfiguration.setCustomMybatisInterceptors(Arrays.asList(new SqlListenerInterceptor()));
        // Registers an extra function delegate so process expressions can call its functions
        // alongside the built-in ones.
        processEngineConfiguration.setCustomFlowableFunctionDelegates(Arrays.asList(new PanduDateFunctionDelegate()));
        // The same instance serves as the process definition cache and as an agenda operation
        // listener, so it receives agenda operation events alongside the definitions it holds.
        A1ProcessDefinitionCache processDefinitionCache = new A1ProcessDefinitionCache();
        processEngineConfiguration.setProcessDefinitionCache(processDefinitionCache);
        processEngineConfiguration.addAgendaOperationExecutionListener(processDefinitionCache);
        //并行多实例（会签、加签）在完成任务的同一命令中判断完成条件并离开（不走异步作业），任务完成后即可看到结果
        processEngineConfiguration.setParallelMultiInstanceAsyncLeave(false);
        return processEngineConfiguration;
    }


    @Bean
    public A1BpmEventListener getListener() {
        //注册全局监听
        return new A1BpmEventListener();
    }

    /**
     * Each service bean takes the built engine as a parameter, so Spring creates the engine first;
     * each bean is the service instance returned by the engine.
     */
    @Bean
    public RuntimeService runtimeServiceBean(ProcessEngine processEngine) {
        return processEngine.getRuntimeService();
    }

    @Bean
    public RepositoryService repositoryServiceBean(ProcessEngine processEngine) {
        return processEngine.getRepositoryService();
    }

    @Bean
    public TaskService taskServiceBean(ProcessEngine processEngine) {
        return processEngine.getTaskService();
    }

    @Bean
    public HistoryService historyServiceBean(ProcessEngine processEngine) {
        return processEngine.getHistoryService();
    }

    @Bean
    public ManagementService managementServiceBean(ProcessEngine processEngine) {
        return processEngine.getManagementService();
    }

    @Bean
    public DynamicBpmnService dynamicBpmnServiceBean(ProcessEngine processEngine) {
        return processEngine.getDynamicBpmnService();
    }

    @Bean
    public ProcessMigrationService processInstanceMigrationService(ProcessEngine processEngine) {
        return processEngine.getProcessMigrationService();
    }

    @Bean
    public IdentityService identityServiceBean(ProcessEngine processEngine) {
        return processEngine.getIdentityService();
    }

    @Bean
    public ProcessEngineFactoryBean processEngine(SpringProcessEngineConfiguration springProcessEngineConfiguration) throws Exception {
        ProcessEngineFactoryBean processEngineFactoryBean = new ProcessEngineFactoryBean();
        processEngineFactoryBean.setProcessEngineConfiguration(springProcessEngineConfiguration);
        invokeConfigurers(springProcessEngineConfiguration);
        return processEngineFactoryBean;
    }

    @Bean(name = "redisBpmnTemplate")
    public RedisTemplate<String, Object> redisTemplate(@Autowired LettuceConnectionFactory lettuceConnectionFactory) {
        RedisTemplate<String, Object> redisTemplate
                = new RedisTemplate<String, Object>();
        redisTemplate.setConnectionFactory(lettuceConnectionFactory);
        redisTemplate.setKeySerializer(new StringRedisSerializer());
        redisTemplate.setHashKeySerializer(new StringRedisSerializer());
        redisTemplate.setValueSerializer(new GenericJackson2JsonRedisSerializer());
        // Hash values use the string serializer, so only String hash values can be written through
        // this template, unlike top-level values.
        redisTemplate.setHashValueSerializer(new StringRedisSerializer());
        // Initializes the template once its serializers are set, so it is ready when returned
        // rather than only after Spring's own initialization runs.
        redisTemplate.afterPropertiesSet();
        return redisTemplate;
    }

}
