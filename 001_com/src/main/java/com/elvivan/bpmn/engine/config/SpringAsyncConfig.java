package com.elvivan.bpmn.engine.config;

import org.springframework.context.annotation.Configuration;
import org.springframework.scheduling.annotation.EnableAsync;

/*
 * @Description 开启异步
 **/
@Configuration
@EnableAsync
public class SpringAsyncConfig {

}
