/*
 * Calls the user centre list endpoints for users, orgs, dimensions, roles and scripts with a
 * filter and a page number. It checks the total and the rows of the requested page against the
 * data set the application loads. It also checks that the org tree nests children under their
 * parent, and that several org service methods throw NotFoundException.
 */
package com.elvivan.bpmn.combination;

import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.elvivan.bpmn.combination.org.service.UcOrgService;
import com.elvivan.bpmn.common.page.PageVo;
import com.elvivan.bpmn.engine.core.NotFoundException;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;

/**
 * 用户中心相关接口：过滤与分页返回数据文件中对应的数据，组织树按数据嵌套
 */
@SpringBootTest
@AutoConfigureMockMvc
class UserCentreEndpointsTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private UcOrgService ucOrgService;

    private ResultActions call(String url) throws Exception {
        // Every call must answer HTTP 200 with code 0 in the body before the test looks at the
        // data.
        return mockMvc.perform(get(url)).andExpect(status().isOk()).andExpect(jsonPath("$.code").value(0));
    }

    @Test
    void usersFilteredAndPaged() throws Exception {
        // photo=1380 matches 3 users. Page 2 with a page size of 2 holds only the third match, u2.
        call("/a1bpmn/api/user/page/listAll?page=2&pageSize=2&photo=1380")
                .andExpect(jsonPath("$.page.total").value(3))
                .andExpect(jsonPath("$.page.rows[*].id", contains("u2")))
                .andExpect(jsonPath("$.page.rows[0].fullName").value("李娜"));
    }

    @Test
    void orgsFilteredAndPaged() throws Exception {
        // deptName "部" matches 2 orgs. With a page size of 1, page 2 holds only the second match,
        // FIN.
        call("/a1bpmn/api/org/page/list?page=2&pageSize=1&deptName=部")
                .andExpect(jsonPath("$.page.total").value(2))
                .andExpect(jsonPath("$.page.rows[*].deptCode", contains("FIN")));
    }

    @Test
    void orgTreeNests() throws Exception {
        // The tree has one root, HQ, with RD and FIN as its children. The contains matcher
        // requires that exact order.
        call("/a1bpmn/api/org/tree")
                .andExpect(jsonPath("$.data[*].deptCode", contains("HQ")))
                .andExpect(jsonPath("$.data[0].children[*].deptCode", contains("RD", "FIN")));
    }

    @Test
    void demensionsFilteredAndPaged() throws Exception {
        // This endpoint sits under /uc and uses a different envelope: count and data instead of
        // page.total and page.rows.
        call("/uc/api/demension/list?page=2&pageSize=2&demName=维度")
                .andExpect(jsonPath("$.count").value(3))
                .andExpect(jsonPath("$.data[*].demCode", contains("FIN_DEM")));
    }

    @Test
    void rolesFilteredByNameAndPaged() throws Exception {
        // name "员" matches 2 roles, and page 2 of size 1 is STAFF.
        call("/a1bpmn/api/role/list/page?page=2&pageSize=1&name=员")
                .andExpect(jsonPath("$.page.total").value(2))
                .andExpect(jsonPath("$.page.rows[*].roleCode", contains("STAFF")));
    }

    @Test
    void scriptsFilteredAndPaged() throws Exception {
        call("/a1bpmn/api/script/page/list?page=2&pageSize=1&scriptName=审")
                .andExpect(jsonPath("$.page.total").value(2))
                .andExpect(jsonPath("$.page.rows[*].id", contains("s3")));
    }

    @Test
    void orgAdapterFunctionsNotImplementedThrow() {
        PageVo pageVo = new PageVo();
        // Each of these org service methods throws NotFoundException. The last one is called with
        // a null second argument and still throws.
        assertThatThrownBy(() -> ucOrgService.getOrgPostPage(pageVo, "o1")).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> ucOrgService.loadTreeNotDem("d1")).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> ucOrgService.queryAllPageByDemId(pageVo, "d1")).isInstanceOf(NotFoundException.class);
        assertThatThrownBy(() -> ucOrgService.queryOrgJobPage(pageVo, null)).isInstanceOf(NotFoundException.class);
    }
}
