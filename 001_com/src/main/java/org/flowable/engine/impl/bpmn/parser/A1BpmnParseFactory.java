/*
 * Supplies the engine with a BPMN parse whose handler step first reads the designer extension
 * elements from the deployment resource's raw bytes into the already converted model, then runs
 * the standard parse handlers.
 */
package org.flowable.engine.impl.bpmn.parser;

import java.io.ByteArrayInputStream;

import org.flowable.bpmn.converter.A1BpmnXMLConverter;
import org.flowable.common.engine.api.repository.EngineResource;
import org.flowable.engine.impl.cfg.BpmnParseFactory;

/**
 * 引擎解析部署资源时，把资源里的设计器扩展数据（&lt;extA1:*&gt;）读进解析出的 BpmnModel
 * （部署和流程定义缓存失效后的重新解析都经过这里）
 */
public class A1BpmnParseFactory implements BpmnParseFactory {

    @Override
    public BpmnParse createBpmnParse(BpmnParser bpmnParser) {
        return new BpmnParse(bpmnParser) {

            /** 转换完模型之后、解析处理器运行之前读入，解析处理器和之后的调用方都能看到 */
            @Override
            protected void applyParseHandlers() {
                // Parses that have no deployment or no resource name skip the extension read, and
                // so do parses whose name is not a resource of the deployment.
                EngineResource resource = deployment == null || name == null ? null : deployment.getResources().get(name);
                if (resource != null) {
                    A1BpmnXMLConverter.readExtA1(new ByteArrayInputStream(resource.getBytes()), bpmnModel);
                }
                super.applyParseHandlers();
            }
        };
    }
}
