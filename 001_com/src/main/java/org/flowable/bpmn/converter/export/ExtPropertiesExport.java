/*
 * Serializes a BPMN model's extA1 extension data to XML, with one static method per section. Each
 * method opens a wrapper element and gives it an id built from a fresh random UUID. It then writes
 * one child element for each item read from ExtA1Data.of(model) and closes the wrapper. Attribute
 * values pass through emptyDefault, which turns null or empty values into empty strings. Because
 * the ids are random, exporting the same model twice gives different id values.
 */
package org.flowable.bpmn.converter.export;

import com.a1bpm.model.ExtA1Attribute;
import com.a1bpm.model.ExtA1CommonScript;
import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1GlobalForm;
import com.a1bpm.model.ExtA1UserProperty;
import com.a1bpm.model.ExtA1UserRule;

import java.util.List;
import java.util.UUID;

import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.constants.BpmnXMLConstants;
import org.flowable.bpmn.model.BpmnModel;
import org.flowable.bpmn.model.ExtA1Button;
import org.flowable.bpmn.model.ExtA1Properties;

/**
 * 扩展属性导出
 */
public class ExtPropertiesExport implements BpmnXMLConstants {

	/**
	 * Writes the ExtProperties wrapper and, when the model has properties, one nested
	 * PropertiesDef that carries them.
	 */
	public static void writeExtProperties(BpmnModel model, XMLStreamWriter writer) throws Exception {
		writer.writeStartElement("extA1:ExtProperties");
		// This id keeps the UUID's dashes, so it reads ExtProperties_ followed by 36 characters.
		writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString());

		ExtA1Properties extA1Properties = ExtA1Data.of(model).getExtA1Properties();
		// With no properties, the wrapper is closed before returning so start and end elements
		// stay paired; the output is then an empty element holding only its id.
		if(extA1Properties==null) {
			writer.writeEndElement();
			return;
		}
		writer.writeStartElement("extA1:PropertiesDef");
		// Attributes must be written right after their start element and before any child. The
		// nested element takes the stored id, not a generated one, and writes every attribute even
		// when empty, so a reader always finds all of them.
		writer.writeAttribute("id", emptyDefault(extA1Properties.getId()));
 		writer.writeAttribute("subjectRule", emptyDefault(extA1Properties.getSubjectRule()));
        writer.writeAttribute("description", emptyDefault(extA1Properties.getDescription()));
        writer.writeAttribute("propNotifyType", emptyDefault(extA1Properties.getPropNotifyType()));
        writer.writeAttribute("parameterUserAssign", emptyDefault(extA1Properties.getParameterUserAssign()));
        writer.writeAttribute("propSkipRules", emptyDefault(extA1Properties.getPropSkipRules()));
        writer.writeAttribute("propDateType", emptyDefault(extA1Properties.getPropDateType()));
        writer.writeAttribute("dateTypeDay", emptyDefault(extA1Properties.getDateTypeDay()));
        writer.writeAttribute("startMethod", emptyDefault(extA1Properties.getStartMethod()));
        // This closes PropertiesDef; the next line closes the ExtProperties wrapper.
        writer.writeEndElement();

		writer.writeEndElement();
	}

	/**
	 * Writes each button as its own element; an empty button list still yields the Buttons wrapper
	 * with its id.
	 */
	public static void writeButtons(BpmnModel model, XMLStreamWriter writer) throws Exception {
		writer.writeStartElement("extA1:Buttons");
		writer.writeAttribute("id", "Buttons_" + UUID.randomUUID().toString());
		// Buttons are written in list order; nothing here filters duplicates.
		for (ExtA1Button button : ExtA1Data.of(model).getExtA1Buttons()) {
			writer.writeStartElement("extA1:Button");
			writer.writeAttribute("id", emptyDefault(button.getId()));
			writer.writeAttribute("alias", emptyDefault(button.getAlias()));
			writer.writeAttribute("btnName", emptyDefault(button.getBtnName()));
			writer.writeAttribute("nodeId", emptyDefault(button.getNodeId()));
			writer.writeAttribute("cssName", emptyDefault(button.getCssName()));
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}
	
	/**
	 * Normalizes a value for writeAttribute: null and "" both become "", and anything else,
	 * whitespace included, is returned unchanged. Example: null gives "", and " " stays " ".
	 */
	public static String emptyDefault(String val) {
		if (StringUtils.isEmpty(val)) {
			val = "";
		}
		return val;
	}

	// 生成人员规则

	public static void writeUserRules(BpmnModel model, XMLStreamWriter writer) throws Exception {
		writer.writeStartElement("extA1:UserRules");
		// Unlike the ExtProperties and Buttons ids, this one has its dashes removed, giving
		// UserRule_ followed by 32 hex characters.
		writer.writeAttribute("id", "UserRule_" + UUID.randomUUID().toString().replace("-", ""));
		for (ExtA1UserRule userRule : ExtA1Data.of(model).getExtA1UserRule()) {
			writer.writeStartElement("extA1:UserRule");
			writer.writeAttribute("id", emptyDefault(userRule.getId()));
			writer.writeAttribute("nodeId", emptyDefault(userRule.getNodeId()));
			writer.writeAttribute("pluginType", emptyDefault(userRule.getPluginType()));
			writer.writeAttribute("pluginVal", emptyDefault(userRule.getPluginVal()));
			writer.writeAttribute("logicCal", emptyDefault(userRule.getLogicCal()));
			writer.writeAttribute("ruleId", emptyDefault(userRule.getRuleId()));
			writer.writeAttribute("ruleVal", emptyDefault(userRule.getRuleVal()));
			writer.writeAttribute("ruleDisplayName", emptyDefault(userRule.getRuleDisplayName()));
			writer.writeAttribute("specId", emptyDefault(userRule.getSpecId()));
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}

	// 生成节点属性

	public static void writeUserPropertyes(BpmnModel model, XMLStreamWriter writer) throws Exception {

		writer.writeStartElement("extA1:UserPropertyes");
		// The wrapper reuses the ExtProperties_ prefix, as do the later section writers except
		// writeSPropertiesDef.
		writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString().replace("-", ""));
		List<ExtA1UserProperty> extA1UserPropertyList = ExtA1Data.of(model).getExtA1UserProperty();

		// Attributes are written in a fixed order; an empty list gives a wrapper with no children.
		for (ExtA1UserProperty userProper : extA1UserPropertyList) {
			writer.writeStartElement("extA1:UserProperty");
			// The child id is generated anew on every export instead of being read from the
			// property, so it cannot match a property across exports.
			writer.writeAttribute("id", emptyDefault(UUID.randomUUID().toString().replace("-", "")));
			writer.writeAttribute("nodeId", emptyDefault(userProper.getNodeId()));
			writer.writeAttribute("backNode", emptyDefault(userProper.getBackNode()));
			writer.writeAttribute("backUserMode", emptyDefault(userProper.getBackUserMode()));
			writer.writeAttribute("dateType", emptyDefault(userProper.getDateType()));
			writer.writeAttribute("jumpType", emptyDefault(userProper.getJumpType()));
			writer.writeAttribute("nodePropertiesDay", emptyDefault(userProper.getNodePropertiesDay()));
			writer.writeAttribute("notifyType", emptyDefault(userProper.getNotifyType()));
			writer.writeAttribute("postHandler", emptyDefault(userProper.getPostHandler()));
			writer.writeAttribute("prevHand", emptyDefault(userProper.getPrevHand()));
			writer.writeAttribute("nodePropertiesHour", emptyDefault(userProper.getNodePropertiesHour()));
			writer.writeAttribute("nodePropertiesMinute", emptyDefault(userProper.getNodePropertiesMinute()));
			writer.writeAttribute("window", emptyDefault(userProper.getWindow()));
			writer.writeAttribute("executor", emptyDefault(userProper.getExecutor()));
			writer.writeAttribute("choose", emptyDefault(userProper.getChoose()));
			writer.writeAttribute("parallelFlag", emptyDefault(userProper.getParallelFlag()));
			writer.writeAttribute("openExpireFlag", emptyDefault(userProper.getOpenExpireFlag()));
			writer.writeAttribute("expireHandlerModel", emptyDefault(userProper.getExpireHandlerModel()));
			writer.writeEndElement();
		}

		writer.writeEndElement();
	}

	// 写全局参数

	public static void writeGlobals(BpmnModel model, XMLStreamWriter writer) throws Exception {
		// Writes only an empty Globals element with an id; the model is not read.
		writer.writeStartElement("extA1:Globals");
		writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString().replace("-", ""));
		writer.writeEndElement();
	}

	// 变量

	public static void writeVariableDefs(BpmnModel model, XMLStreamWriter writer) throws Exception {
		// Writes only an empty VariableDefs element with an id; the model is not read.
		writer.writeStartElement("extA1:VariableDefs");
		writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString().replace("-", ""));
		writer.writeEndElement();
	}

	// 写条件

	public static void writeConditions(BpmnModel model, XMLStreamWriter writer) throws Exception {
		// Writes only an empty Conditions element with an id; the model is not read.
		writer.writeStartElement("extA1:Conditions");
		writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString().replace("-", ""));
		writer.writeEndElement();
	}

	// 写脚本

	public static void writeCommonScripts(BpmnModel model, XMLStreamWriter writer) throws Exception {
		writer.writeStartElement("extA1:CommonScripts");
		writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString().replace("-", ""));

		for (ExtA1CommonScript extA1CommonScript : ExtA1Data.of(model).getExtA1CommonScripts()) {
			writer.writeStartElement("extA1:CommonScript");

			// As with user properties, each script gets a fresh random id rather than one stored
			// on the script.
			writer.writeAttribute("id", emptyDefault(UUID.randomUUID().toString().replace("-", "")));
			writer.writeAttribute("nodeId", emptyDefault(extA1CommonScript.getNodeId()));
			writer.writeAttribute("previous", emptyDefault(extA1CommonScript.getPrevious()));
			writer.writeAttribute("complete", emptyDefault(extA1CommonScript.getComplete()));
			writer.writeAttribute("invalid", emptyDefault(extA1CommonScript.getInvalid()));
			writer.writeAttribute("revoke", emptyDefault(extA1CommonScript.getRevoke()));
			writer.writeAttribute("backToNode", emptyDefault(extA1CommonScript.getBackToNode()));
			writer.writeAttribute("transactionUrge", emptyDefault(extA1CommonScript.getTransactionUrge()));
			writer.writeAttribute("deleted", emptyDefault(extA1CommonScript.getDeleted()));
			writer.writeEndElement();
		}
		writer.writeEndElement();
	}
	
	//表单配置

	
	 public static void writeSGlobalForms(BpmnModel model, XMLStreamWriter writer) throws Exception
	{
	     // Writes one GlobalForm for each configured form; the brace block below only limits the
	     // scope of the local list.
	     writer.writeStartElement("extA1:GlobalForms");
            writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString().replace("-", ""));

            {
                List<ExtA1GlobalForm> extA1GlobalForms = ExtA1Data.of(model).getExtA1GlobalForms();
                for (ExtA1GlobalForm item : extA1GlobalForms)
                {
                    writer.writeStartElement("extA1:GlobalForm");
                    // Forms keep their stored id, so these ids stay the same from one export to
                    // the next.
                    writer.writeAttribute("id", emptyDefault(item.getId()));  
                    writer.writeAttribute("formValue", emptyDefault(item.getFormValue()));  
                    writer.writeAttribute("name", emptyDefault(item.getName()));  
                    writer.writeAttribute("parentFlowKey", emptyDefault(item.getParentFlowKey()));  
                    writer.writeAttribute("type", emptyDefault(item.getType()));  
                    writer.writeEndElement();
                }

            }
            writer.writeEndElement();
	 }		
	 
	 
	// 属性
	 public static void writeSExtAttributes(BpmnModel model, XMLStreamWriter writer) throws Exception
	{
	     writer.writeStartElement("extA1:ExtAttributes");
         writer.writeAttribute("id", "ExtProperties_" + UUID.randomUUID().toString().replace("-", ""));

         {
             List<ExtA1Attribute> extA1Attributes = ExtA1Data.of(model).getExtA1Attributes();
             for (ExtA1Attribute extA1Attribute : extA1Attributes)
             {
                 // Each attribute keeps its stored id, unlike user properties and scripts, whose
                 // ids are regenerated.
                 writer.writeStartElement("extA1:ExtAttribute");
                 
                 writer.writeAttribute("id", emptyDefault(extA1Attribute.getId())); 
                 writer.writeAttribute("name", emptyDefault(extA1Attribute.getName()));
                 writer.writeAttribute("nodeId", emptyDefault(extA1Attribute.getNodeId()));        
                 writer.writeAttribute("val", emptyDefault(extA1Attribute.getVal()));        
                 writer.writeAttribute("flag", emptyDefault(extA1Attribute.getFlag()));
                 writer.writeEndElement();
             }
             
         }

         writer.writeEndElement();
	 }
	
	    /**
	     * Writes a standalone PropertiesDef whose id uses the PropertiesDef_ prefix without
	     * dashes, unlike the nested one from writeExtProperties. When properties exist it writes
	     * only their description; otherwise the element holds just its id.
	     */
	    public static void writeSPropertiesDef(BpmnModel model, XMLStreamWriter writer) throws Exception
	    {
	        writer.writeStartElement("extA1:PropertiesDef");
	        writer.writeAttribute("id", "PropertiesDef_" + UUID.randomUUID().toString().replace("-", ""));
	
	        ExtA1Properties extA1Properties = ExtA1Data.of(model).getExtA1Properties();
	        if(extA1Properties!=null)
	        	writer.writeAttribute("description", extA1Properties.getDescription());
	        writer.writeEndElement();
	    }
		
		
}
