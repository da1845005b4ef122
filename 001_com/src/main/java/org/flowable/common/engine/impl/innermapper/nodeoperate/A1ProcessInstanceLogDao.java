/*
 * MyBatis mapper for the log of nodes added to a running process instance. insert writes one row
 * per added node. The select returns one instance's rows, with the columns aliased to the entity's
 * camelCase properties.
 */
package org.flowable.common.engine.impl.innermapper.nodeoperate;

import java.util.List;

import org.apache.ibatis.annotations.Insert;
import org.apache.ibatis.annotations.Select;

/**
 * 实例动态添加节点记录（通过引擎的 MyBatis 执行：ManagementService.executeCustomSql）
 */
public interface A1ProcessInstanceLogDao {

    /**
     * ID_ is not supplied in the column list. The method returns the affected row count.
     */
    @Insert("INSERT INTO ACT_RE_PROCDEF_INSTANCE_MODEL_LOG (NODE_ID, NAME, PRE_NODE_ID, NEXT_NODE_ID, PROC_DEF_ID, PROC_ID, NODE_TYPE, NODE_INFO)"
            + " VALUES (#{nodeId}, #{name}, #{preNodeId}, #{nextNodeId}, #{procDefId}, #{procId}, #{nodeType}, #{nodeInfo})")
    Integer insert(A1ProcessInstanceModelLogEntity a1ProcessInstanceModelLogEntity);

    /**
     * Rows are ordered by ID_, which is not selected into the entity. A procId with no rows yields
     * an empty list.
     */
    @Select("SELECT NODE_ID AS nodeId, NAME AS name, PRE_NODE_ID AS preNodeId, NEXT_NODE_ID AS nextNodeId, PROC_DEF_ID AS procDefId,"
            + " PROC_ID AS procId, NODE_TYPE AS nodeType, NODE_INFO AS nodeInfo"
            + " FROM ACT_RE_PROCDEF_INSTANCE_MODEL_LOG WHERE PROC_ID = #{procId} ORDER BY ID_")
    List<A1ProcessInstanceModelLogEntity> listA1ProcessInstanceModelLogEntity(String procId);
}
