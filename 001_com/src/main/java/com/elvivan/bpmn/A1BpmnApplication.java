/*
 * Boots the Spring application and registers MyBatis mappers from every dao package under
 * com.elvivan.bpmn and from the Flowable inner mapper package. It also contributes one
 * MyBatis-Plus interceptor bean.
 */
package com.elvivan.bpmn;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;

import org.mybatis.spring.annotation.MapperScan;
import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.Bean;

/**
 * BPM服务启动类
 */
@SpringBootApplication
@MapperScan({"com.elvivan.bpmn.**.dao", "org.flowable.common.engine.impl.innermapper.**"})
public class A1BpmnApplication {

    public static void main(String[] args) {
        SpringApplication.run(A1BpmnApplication.class, args);
    }

    /**
     * 分页插件
     */
    @Bean
    public MybatisPlusInterceptor mybatisPlusInterceptor() {
        MybatisPlusInterceptor interceptor = new MybatisPlusInterceptor();
        // Pagination SQL uses the MariaDB dialect. Mapper calls that take a Page argument get a
        // limit clause and a count query added by this interceptor.
        interceptor.addInnerInterceptor(new PaginationInnerInterceptor(DbType.MARIADB));
        return interceptor;
    }
}
