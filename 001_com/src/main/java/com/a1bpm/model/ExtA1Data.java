/*
 * Keeps one ExtA1Data per BpmnModel instance in a static, synchronized, weak-keyed map, so callers
 * reach extension data through of(model) instead of through the model itself. An entry can
 * disappear once its model is no longer strongly reachable. All lists start empty. The last three
 * lists are final and grow only through the add methods, while setters can replace the others.
 */
package com.a1bpm.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import lombok.Getter;
import lombok.Setter;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtA1Button;
import org.flowable.bpmn.model.ExtA1Properties;

/**
 * 设计器扩展数据（&lt;extA1:*&gt;），挂在 BpmnModel 实例上。
 * Flowable 7.1 的 BpmnModel 没有存放这些数据的位置，按模型实例（弱引用）保存在这里。
 */
@Getter
public class ExtA1Data {

    private static final Map<BpmnModel, ExtA1Data> HOLDERS = Collections.synchronizedMap(new WeakHashMap<>());

    @Setter
    private ExtA1Properties extA1Properties;

    @Setter
    private List<ExtA1Button> extA1Buttons = new ArrayList<>();

    @Setter
    private List<ExtA1UserRule> extA1UserRule = new ArrayList<>();

    @Setter
    private List<ExtA1UserProperty> extA1UserProperty = new ArrayList<>();

    /** extA1:Global 等没有模型类，按属性名/值保存 */
    @Setter
    private List<Map<String, String>> extA1Globals = new ArrayList<>();

    @Setter
    private List<Map<String, String>> extA1VariableDefs = new ArrayList<>();

    @Setter
    private List<Map<String, String>> extA1Conditions = new ArrayList<>();

    @Setter
    private List<ExtA1CommonScript> extA1CommonScripts = new ArrayList<>();

    private final List<ExtA1GlobalForm> extA1GlobalForms = new ArrayList<>();

    private final List<ExtA1Attribute> extA1Attributes = new ArrayList<>();

    private final List<ExtA1SignNode> extA1SignNodes = new ArrayList<>();

    /**
     * 模型的扩展数据，第一次取时登记一个空的
     */
    public static ExtA1Data of(BpmnModel model) {
        // computeIfAbsent runs under the map's lock, so concurrent first calls for one model still
        // share a single holder.
        return HOLDERS.computeIfAbsent(model, m -> new ExtA1Data());
    }

    public void addExtA1UserRule(ExtA1UserRule userRule) {
        extA1UserRule.add(userRule);
    }

    public void addExtA1SignNode(ExtA1SignNode signNode) {
        extA1SignNodes.add(signNode);
    }

    /**
     * Appends every entry and keeps duplicates; a null list throws NullPointerException.
     */
    public void addExtA1GlobalForm(List<ExtA1GlobalForm> globalForms) {
        extA1GlobalForms.addAll(globalForms);
    }

    public void addExtA1Attribute(List<ExtA1Attribute> attributes) {
        extA1Attributes.addAll(attributes);
    }
}
