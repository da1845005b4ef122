/*
 * Extends the standard Flowable converter so that designer extension elements in the extA1
 * namespace survive a round trip. Reading parses the input twice, first with the base converter
 * and then with StAX to collect the extA1 elements into the model's ExtA1Data, so the provider
 * must return a fresh stream on each call. Writing lets the base converter produce the XML and
 * writes every extension block into a temporary wrapper. It then strips the wrapper and splices
 * the result into the text before the first process, diagram or closing definitions tag. Failures
 * on either side are rethrown as XMLException.
 */
package org.flowable.bpmn.converter;

import cn.hutool.core.bean.BeanUtil;
import com.a1bpm.model.ExtA1Attribute;
import com.a1bpm.model.ExtA1CommonScript;
import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1GlobalForm;
import com.a1bpm.model.ExtA1SignNode;
import com.a1bpm.model.ExtA1UserProperty;
import com.a1bpm.model.ExtA1UserRule;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamReader;
import javax.xml.stream.XMLStreamWriter;

import org.flowable.bpmn.converter.export.ExtA1SignalExport;
import org.flowable.bpmn.converter.export.ExtPropertiesExport;
import org.flowable.bpmn.exceptions.XMLException;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtA1Button;
import org.flowable.bpmn.model.ExtA1Properties;
import org.flowable.common.engine.api.io.InputStreamProvider;

/**
 * 带设计器扩展数据（&lt;extA1:*&gt;）的 BPMN 转换：读入时把它们放进 {@link ExtA1Data}，
 * 写出时用 ExtPropertiesExport/ExtA1SignalExport 写在 &lt;definitions&gt; 下、第一个 &lt;process&gt; 之前
 */
public class A1BpmnXMLConverter extends BpmnXMLConverter {

    public static final String EXTA1_PREFIX = "extA1";

    public static final String EXTA1_NAMESPACE = "http://www.a1bpm.com/schema/1.0/A1";

    /** 扩展元素插入的位置 */
    private static final Pattern INSERT_BEFORE = Pattern.compile("<process[\\s>/]|<bpmndi:BPMNDiagram[\\s>/]|</definitions>");

    @Override
    public BpmnModel convertToBpmnModel(InputStreamProvider inputStreamProvider, boolean validateSchema,
            boolean enableSafeBpmnXml, String encoding) {
        // The base parse consumes one stream; the try below asks the provider for a second one.
        BpmnModel model = super.convertToBpmnModel(inputStreamProvider, validateSchema, enableSafeBpmnXml, encoding);
        try (InputStream in = inputStreamProvider.getInputStream()) {
            readExtA1(in, model);
        } catch (IOException e) {
            throw new XMLException("Error reading extA1 elements", e);
        }
        return model;
    }

    @Override
    public byte[] convertToXML(BpmnModel model, String encoding) {
        // The namespace is registered before the base converter writes, so definitions declares
        // xmlns:extA1 and the spliced prefixed elements resolve.
        model.addNamespace(EXTA1_PREFIX, EXTA1_NAMESPACE);
        try {
            // encoding must be a charset name Java recognizes; the same charset decodes the base
            // output here and encodes the final result.
            String xml = new String(super.convertToXML(model, encoding), encoding);
            StringWriter out = new StringWriter();
            XMLStreamWriter writer = XMLOutputFactory.newInstance().createXMLStreamWriter(out);
            // 包一层临时根元素，写出后去掉
            writer.writeStartElement("extA1Root");
            ExtPropertiesExport.writeExtProperties(model, writer);
            ExtPropertiesExport.writeButtons(model, writer);
            ExtPropertiesExport.writeUserRules(model, writer);
            ExtPropertiesExport.writeUserPropertyes(model, writer);
            ExtPropertiesExport.writeGlobals(model, writer);
            ExtPropertiesExport.writeVariableDefs(model, writer);
            ExtPropertiesExport.writeConditions(model, writer);
            ExtPropertiesExport.writeCommonScripts(model, writer);
            ExtPropertiesExport.writeSGlobalForms(model, writer);
            ExtPropertiesExport.writeSExtAttributes(model, writer);
            ExtA1SignalExport.writeExtA1SignNode(model, writer);
            writer.writeEndElement();
            // Flush before reading the buffer, so every element the writer holds is in the string.
            writer.flush();
            String ext = out.toString();
            // For example, <extA1Root><extA1:X/></extA1Root> becomes <extA1:X/> by cutting 11
            // characters from the front and 12 from the end.
            ext = ext.substring("<extA1Root>".length(), ext.length() - "</extA1Root>".length());
            Matcher matcher = INSERT_BEFORE.matcher(xml);
            // When none of the three markers is present, the extensions are appended at the very
            // end of the text.
            int at = matcher.find() ? matcher.start() : xml.length();
            // A newline and two spaces follow the inserted block, so the next tag starts on its
            // own indented line.
            return (xml.substring(0, at) + ext + "\n  " + xml.substring(at)).getBytes(encoding);
        } catch (Exception e) {
            throw new XMLException("Error writing extA1 elements", e);
        }
    }

    /**
     * 从 BPMN XML 读出 &lt;extA1:*&gt; 元素放进模型的 {@link ExtA1Data}
     */
    public static void readExtA1(InputStream in, BpmnModel model) {
        ExtA1Data data = ExtA1Data.of(model);
        // Globals/VariableDefs/Conditions 的子元素没有模型类，按属性名/值保存
        Map<String, List<Map<String, String>>> containers = Map.of("Globals", data.getExtA1Globals(),
                "VariableDefs", data.getExtA1VariableDefs(), "Conditions", data.getExtA1Conditions());
        // Each listed element becomes one bean built from its attributes; hutool copies a value
        // only when the attribute name matches a bean property name.
        Map<String, Consumer<Map<String, String>>> readers = Map.of(
                "PropertiesDef", attributes -> {
                    // 只取第一个（ExtProperties 里的完整定义）
                    if (data.getExtA1Properties() == null) {
                        data.setExtA1Properties(BeanUtil.toBean(attributes, ExtA1Properties.class));
                    }
                },
                "Button", attributes -> data.getExtA1Buttons().add(BeanUtil.toBean(attributes, ExtA1Button.class)),
                "UserRule", attributes -> data.getExtA1UserRule().add(BeanUtil.toBean(attributes, ExtA1UserRule.class)),
                "UserProperty", attributes -> data.getExtA1UserProperty().add(BeanUtil.toBean(attributes, ExtA1UserProperty.class)),
                "CommonScript", attributes -> data.getExtA1CommonScripts().add(BeanUtil.toBean(attributes, ExtA1CommonScript.class)),
                "GlobalForm", attributes -> data.getExtA1GlobalForms().add(BeanUtil.toBean(attributes, ExtA1GlobalForm.class)),
                "ExtAttribute", attributes -> data.getExtA1Attributes().add(BeanUtil.toBean(attributes, ExtA1Attribute.class)),
                "SignNode", attributes -> data.getExtA1SignNodes().add(BeanUtil.toBean(attributes, ExtA1SignNode.class)));
        // Tracks the open Globals, VariableDefs or Conditions block; it is set on that block's
        // start tag and cleared on its end tag, so only children inside such a block are kept as
        // raw maps.
        List<Map<String, String>> container = null;
        try {
            XMLInputFactory factory = XMLInputFactory.newInstance();
            // External entities are turned off, so the parser does not resolve entity references
            // that point outside the document.
            factory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
            XMLStreamReader reader = factory.createXMLStreamReader(in);
            while (reader.hasNext()) {
                int event = reader.next();
                // Only start and end tags in the extA1 namespace matter; text, comments and
                // elements from other namespaces are skipped.
                if (event != XMLStreamConstants.START_ELEMENT && event != XMLStreamConstants.END_ELEMENT
                        || !EXTA1_NAMESPACE.equals(reader.getNamespaceURI())) {
                    continue;
                }
                String name = reader.getLocalName();
                if (containers.containsKey(name)) {
                    // Containers do not nest: the end tag of any container clears the current one.
                    container = event == XMLStreamConstants.START_ELEMENT ? containers.get(name) : null;
                } else if (event == XMLStreamConstants.START_ELEMENT) {
                    Map<String, String> attrs = new HashMap<>();
                    for (int i = 0; i < reader.getAttributeCount(); i++) {
                        attrs.put(reader.getAttributeLocalName(i), reader.getAttributeValue(i));
                    }
                    // Named readers are checked first, so an element such as Button inside a
                    // container is read as a button rather than stored as a raw map.
                    if (readers.containsKey(name)) {
                        readers.get(name).accept(attrs);
                    } else if (container != null) {
                        container.add(attrs);
                    }
                }
            }
        } catch (Exception e) {
            throw new XMLException("Error reading extA1 elements", e);
        }
    }
}
