/*
 * Calls the button list endpoint through MockMvc as user u1. It checks that default buttons come
 * back grouped by node type, that paging counts buttons across all groups, and that btnType
 * narrows the result to one type.
 */
package com.elvivan.bpmn.btn;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest
@AutoConfigureMockMvc
class BpmBtnControllerTest {

    @Autowired
    private MockMvc mockMvc;

    /**
     * The body is unwrapped twice: the envelope's data field is read as a string and parsed again
     * into a map from node type to an array of buttons.
     */
    private JSONObject list(String query) throws Exception {
        String body = mockMvc.perform(get("/a1bpmn/api/btn/list" + query).header("X-User-Id", "u1").header("X-User-Name", "tester"))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(JSON.parseObject(body).getString("data"));
    }

    @Test
    void listsDefaultButtonsByNodeTypePaged() throws Exception {
        // With pageSize 3, page 1 holds 1 StartEvent button and 2 UserTask buttons. The page size
        // therefore limits the buttons across both groups together.
        JSONObject firstPage = list("?page=1&pageSize=3");
        assertThat(firstPage.getJSONArray("StartEvent")).hasSize(1);
        assertThat(firstPage.getJSONArray("UserTask").getJSONObject(0)).containsEntry("alias", "agree").containsEntry("btnName", "同意");
        assertThat(firstPage.getJSONArray("UserTask")).hasSize(2);

        JSONObject userTasks = list("?btnType=UserTask&pageSize=20");
        // Filtering by UserTask still returns the StartEvent key, but with an empty array.
        assertThat(userTasks.getJSONArray("StartEvent")).isEmpty();
        assertThat(userTasks.getJSONArray("UserTask")).extracting(o -> ((JSONObject) o).getString("alias"))
                .contains("unPass", "backToNode", "fetchBack");
    }
}
