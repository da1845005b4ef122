/*
 * Row model for exporting BPMN model elements to a spreadsheet with EasyExcel. Each field becomes
 * one column, headed by its @ExcelProperty text. The class annotations fix the column width and
 * the header and content row heights. Lombok @Data supplies the accessors the writer reads.
 */
package com.elvivan.bpmn.engine.excle;

import com.alibaba.excel.annotation.ExcelProperty;
import com.alibaba.excel.annotation.write.style.ColumnWidth;
import com.alibaba.excel.annotation.write.style.ContentRowHeight;
import com.alibaba.excel.annotation.write.style.HeadRowHeight;

import lombok.Data;

/**
 * BPM MODEL导出
 *
 *
 */
@ColumnWidth(16)
@HeadRowHeight(20)
@ContentRowHeight(18)
@Data
public class BpmnModelExcle {

    @ExcelProperty("名称")
    private String name;

    @ExcelProperty("节点key")
    private String id;

    @ExcelProperty("节点类型")
    private String type;

    @ExcelProperty("描述信息")
    private String documentation;

    @ExcelProperty("执行监听器")
    private String executionListener;

    @ExcelProperty("任务监听器")
    private String taskListeners;

    @ExcelProperty("条件表达式")
    private String conditionExpression;

    @ExcelProperty("原生表单key")
    private String formKey;

    @ExcelProperty("过期时间")
    private String dueDate;

    @ExcelProperty("优先级")
    private String priority;

    @ExcelProperty("默认连线")
    private String defaultFlow;

    /**
     * The three flags are primitive booleans, so an unset value is exported as false rather than
     * left blank.
     */
    @ExcelProperty("是否补偿")
    boolean forCompensation;

    @ExcelProperty("是否独占")
    boolean exclusive;

    @ExcelProperty("是否异步")
    boolean asynchronous;

}
