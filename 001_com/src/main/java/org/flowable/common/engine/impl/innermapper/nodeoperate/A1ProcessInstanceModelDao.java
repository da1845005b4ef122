/*
 * MyBatis-Plus mapper for the instance model table. BaseMapper supplies single-row CRUD, and the
 * declared methods add a bulk delete by id list and list lookups by process instance id,
 * optionally narrowed to the user who created the model.
 */
package org.flowable.common.engine.impl.innermapper.nodeoperate;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;

import java.util.List;

import org.apache.ibatis.annotations.Param;

/**
 * 实例模型表数据查询
 **/
public interface A1ProcessInstanceModelDao extends BaseMapper<A1ProcessInstanceModelEntity> {
    /**
     * The ids are bound under the name idList for the mapped statement, and MyBatis returns the
     * number of deleted rows.
     */
    Integer deleteByIdList(@Param("idList") List<String> idList);

    /**
     * 根据实例id和创建人id查看改用户创建的实例模型
     *
     * @param processInstanceId
     * @param userId
     * @return
     */
    List<A1ProcessInstanceModelEntity> listByProcessInstanceIdAndUserId(@Param("processInstanceId") String processInstanceId, @Param("userId") String userId);


    /**
     * 根据实例id查看实例模型
     *
     * @param processInstanceId
     * @return
     */
    List<A1ProcessInstanceModelEntity> listByProcessInstanceId(String processInstanceId);

}
