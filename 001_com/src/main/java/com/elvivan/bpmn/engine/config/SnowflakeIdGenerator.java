/*
 * Supplies engine ids as MyBatis-Plus IdWorker string ids for the process engine configuration.
 */
package com.elvivan.bpmn.engine.config;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import org.flowable.common.engine.impl.cfg.IdGenerator;

/*
 * @Description Id生成器
 **/
public class SnowflakeIdGenerator implements IdGenerator {

    @Override
    public String getNextId() {
        return IdWorker.getIdStr();
    }

}
