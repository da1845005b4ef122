/*
 * Writes a BPMN model's sign-node settings as one extA1:SignNodes element, with an extA1:SignNode
 * child for each node that has a sign type, and fills blank attributes with fixed defaults.
 */
package org.flowable.bpmn.converter.export;

import com.a1bpm.model.ExtA1Data;
import com.a1bpm.model.ExtA1SignNode;

import java.util.ArrayList;
import java.util.List;

import javax.xml.stream.XMLStreamWriter;

import org.apache.commons.lang3.StringUtils;
import org.flowable.bpmn.constants.BpmnXMLConstants;
import org.flowable.bpmn.model.BpmnModel;

public class ExtA1SignalExport implements BpmnXMLConstants
{
   
    public static void writeExtA1SignNode(BpmnModel model, XMLStreamWriter writer) throws Exception
    {    	
    	List<ExtA1SignNode> extA1SignNodes = ExtA1Data.of(model).getExtA1SignNodes();
        // Keeps only nodes whose signType is non-null; the other nodes produce no output at all.
        List<ExtA1SignNode> list = new ArrayList<ExtA1SignNode>();
        for(ExtA1SignNode node : extA1SignNodes) {
        	if(node.getSignType()!=null) {
        		list.add(node);
        	}
        }
        extA1SignNodes = list;
        
        // When no node remains, the wrapper is skipped entirely rather than written empty.
        if (!extA1SignNodes.isEmpty())
        {

            writer.writeStartElement("extA1:SignNodes");
            for (ExtA1SignNode extA1SignNode : extA1SignNodes)
            {

                writer.writeStartElement("extA1:SignNode");
                writer.writeAttribute("nodeId", extA1SignNode.getNodeId());
                // Null types were removed above, so only an empty string reaches the "none"
                // default. Example: signType "" and signScale null give signType="none" and
                // signScale="100".
                writer.writeAttribute("signType", StringUtils.isEmpty(extA1SignNode.getSignType()) ? "none" : extA1SignNode.getSignType());
                String signScale=extA1SignNode.getSignScale();
                writer.writeAttribute("signScale", StringUtils.isEmpty(signScale) ? "100" : signScale);
                
                String all=extA1SignNode.getAll();
                writer.writeAttribute("all",StringUtils.isEmpty(all)?"all":all);
                String pass=extA1SignNode.getPass();
                writer.writeAttribute("pass",StringUtils.isEmpty(pass)?"next":pass);
                String unPass=extA1SignNode.getUnPass();
                writer.writeAttribute("unPass",StringUtils.isEmpty(unPass)?"next":unPass);
                // doUserId is optional: it is written only when non-empty and has no default.
                if(StringUtils.isNotEmpty(extA1SignNode.getDoUserId())) {
                	writer.writeAttribute("doUserId", extA1SignNode.getDoUserId()); 
                }
               
                
                
                writer.writeEndElement();
            }
            writer.writeEndElement();
        }

    }
    
    
    
}
