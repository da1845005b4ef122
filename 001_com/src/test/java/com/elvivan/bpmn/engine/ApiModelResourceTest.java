/*
 * Drives the model save, read and upload-save endpoints through MockMvc with user and tenant
 * headers, using a designer BPMN file from the classpath. The tests check that save returns the
 * stored record, that read returns the XML unchanged, and that an update replaces both XML and
 * metadata. They check that a missing key or name, or a key already held by another model, is
 * rejected with a message. They also check that upload save changes key, name and description
 * while letting a model keep its own key.
 */
package com.elvivan.bpmn.engine;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.IdWorker;

import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.core.io.ClassPathResource;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockHttpServletRequestBuilder;

@SpringBootTest
@AutoConfigureMockMvc
class ApiModelResourceTest {

    /**
     * Sent as X-Tenant-Id on every call; the read test checks that the saved model records it.
     */
    static final String TENANT = "t-api-model";

    @Autowired
    private MockMvc mockMvc;

    /** 设计器导出的BPMN XML（definitions下带extA1:*元素） */
    static String designerXml() throws Exception {
        // The file is read as UTF-8 so that its Chinese text, such as the 审批 replaced below,
        // survives unchanged.
        return new ClassPathResource("designer-model.bpmn20.xml").getContentAsString(StandardCharsets.UTF_8);
    }

    static String newKey() {
        // Gives each model a unique key from an IdWorker id, since save refuses a key that is
        // already in use.
        return "k_" + IdWorker.getIdStr();
    }

    private JSONObject call(MockHttpServletRequestBuilder req) throws Exception {
        // Every request carries the same user and tenant headers. The whole body is parsed, so
        // callers read code, msg, data and xml from the envelope.
        String body = mockMvc.perform(req.header("X-User-Id", "u1").header("X-User-Name", "tester").header("X-Tenant-Id", TENANT))
                .andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8);
        return JSON.parseObject(body);
    }

    private JSONObject postJson(String url, Map<String, Object> body) throws Exception {
        return call(post(url).contentType(MediaType.APPLICATION_JSON).content(JSON.toJSONString(body)));
    }

    @Test
    void savesReadsAndUpdatesDesignerModel() throws Exception {
        String xml = designerXml();
        // The nodeTransferAtaffSetting value sent here comes back in the response under
        // extTaskExpireJson.
        JSONObject saved = postJson("/a1bpmn/api/models/save", Map.of("xml", xml, "modelKey", newKey(), "name", "请假", "modelError", 0,
                "nodeTransferAtaffSetting", "{\"deptApprove\":\"u4\"}"));
        assertThat(saved.getIntValue("code")).isZero();
        assertThat(saved.getJSONObject("data").getString("extTaskExpireJson")).isEqualTo("{\"deptApprove\":\"u4\"}");
        String id = saved.getJSONObject("data").getString("id");

        JSONObject read = call(get("/a1bpmn/api/model/get/" + id));
        // Read returns xml at the top level, outside data. It must equal the sent text exactly and
        // keep the extA1:Buttons extension element.
        assertThat(read.getString("xml")).isEqualTo(xml).contains("<extA1:Buttons");
        assertThat(read.getJSONObject("data").getString("tenant")).isEqualTo(TENANT);

        String newXml = xml.replace("审批", "复核");
        // The presence of modelId makes this call an update of the saved model rather than a new
        // one.
        JSONObject updated = postJson("/a1bpmn/api/models/save", Map.of("modelId", id, "xml", newXml, "modelKey", newKey(), "name", "请假2", "description", "d2"));
        assertThat(updated.getIntValue("code")).isZero();
        JSONObject reread = call(get("/a1bpmn/api/model/get/" + id));
        assertThat(reread.getString("xml")).isEqualTo(newXml);
        assertThat(reread.getJSONObject("data")).containsEntry("name", "请假2").containsEntry("description", "d2").containsEntry("modelErrorCount", 1);
    }

    @Test
    void saveChecksKeyAndName() throws Exception {
        String key = newKey();
        // Each missing required field gets its own message. The third call shows that a trivial
        // "<x/>" document still saves with code 0 once both key and name are present.
        assertThat(postJson("/a1bpmn/api/models/save", Map.of("xml", "<x/>", "name", "n")).getString("msg")).isEqualTo("模型key缺失！");
        assertThat(postJson("/a1bpmn/api/models/save", Map.of("xml", "<x/>", "modelKey", key)).getString("msg")).isEqualTo("模型名称缺失！");
        assertThat(postJson("/a1bpmn/api/models/save", Map.of("xml", "<x/>", "modelKey", key, "name", "n")).getIntValue("code")).isZero();
        // A second save with the same key and no modelId is refused with code 500.
        JSONObject dup = postJson("/a1bpmn/api/models/save", Map.of("xml", "<x/>", "modelKey", key, "name", "n2"));
        assertThat(dup.getIntValue("code")).isEqualTo(500);
        assertThat(dup.getString("msg")).startsWith("模型别名已经存在");
    }

    @Test
    void uploadSaveUpdatesNameKeyAndDescription() throws Exception {
        String id = postJson("/a1bpmn/api/models/save", Map.of("xml", designerXml(), "modelKey", newKey(), "name", "n"))
                .getJSONObject("data").getString("id");
        String key = newKey();
        // Upload save sends no XML and changes only the metadata; the status stays "new".
        JSONObject res = postJson("/a1bpmn/api/upload/save/model", Map.of("modelId", id, "modelKey", key, "name", "上传", "description", "up"));
        assertThat(res.getString("msg")).isEqualTo("更新成功");
        assertThat(call(get("/a1bpmn/api/model/get/" + id)).getJSONObject("data"))
                .containsEntry("modelKey", key).containsEntry("name", "上传").containsEntry("description", "up").containsEntry("status", "new");

        // 保留自己的别名可以再次更新；用别的模型的别名被拒绝
        assertThat(postJson("/a1bpmn/api/upload/save/model", Map.of("modelId", id, "modelKey", key, "name", "x"))).containsEntry("msg", "更新成功");
        String otherId = postJson("/a1bpmn/api/models/save", Map.of("xml", designerXml(), "modelKey", newKey(), "name", "n"))
                .getJSONObject("data").getString("id");
        // Another model asking for the already used key is refused with code 500 and the full
        // message.
        assertThat(postJson("/a1bpmn/api/upload/save/model", Map.of("modelId", otherId, "modelKey", key, "name", "x")))
                .containsEntry("code", 500).containsEntry("msg", "模型别名已经存在，请换用其他的别名");
    }
}
