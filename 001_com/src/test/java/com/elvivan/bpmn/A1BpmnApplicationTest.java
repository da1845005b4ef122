/*
 * Boots the whole Spring application and checks that both the engine's tables and the
 * application's SQL log table exist.
 */
package com.elvivan.bpmn;

import static org.assertj.core.api.Assertions.assertThat;

import org.flowable.engine.ManagementService;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
class A1BpmnApplicationTest {

    @Autowired
    private ManagementService managementService;

    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void startsWithEngineTablesAndOwnSchema() {
        assertThat(managementService.getTableCount()).containsKeys("ACT_RU_TASK", "ACT_RE_PROCDEF");
        // queryForObject throws on a missing table, so a non-null count proves the table exists
        // even when it has zero rows.
        assertThat(jdbcTemplate.queryForObject("select count(*) from A1_FLOW_SQL_LOG", Integer.class)).isNotNull();
    }
}
