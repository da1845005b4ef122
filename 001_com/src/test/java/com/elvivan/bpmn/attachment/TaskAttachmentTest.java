/*
 * Integration tests for task attachments against the running application. The first test starts an
 * expense instance and saves an attachment with two files for its open task. It then saves again
 * under the same id with a new opinion and one more file, and reads the result back both by a list
 * of instance ids and by task id. The second test drives the file service on its own: insert,
 * paged list by parent id, update, lookup by id and delete.
 */
package com.elvivan.bpmn.attachment;

import static org.assertj.core.api.Assertions.assertThat;

import com.baomidou.mybatisplus.core.toolkit.IdWorker;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.elvivan.bpmn.attachment.common.NodeEnum;
import com.elvivan.bpmn.attachment.common.StatusEnum;
import com.elvivan.bpmn.attachment.dao.BpmTaskAttachmentDao;
import com.elvivan.bpmn.attachment.detailed.domain.BpmTaskAttachmentDetailed;
import com.elvivan.bpmn.attachment.detailed.service.IBpmTaskAttachmentDetailedService;
import com.elvivan.bpmn.attachment.domain.BpmTaskAttachment;
import com.elvivan.bpmn.attachment.service.IBpmTaskAttachmentService;
import com.elvivan.bpmn.engine.TestFlows;
import com.elvivan.bpmn.engine.service.A1RuntimeService;
import com.elvivan.bpmn.engine.service.DeModelService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.flowable.engine.TaskService;
import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

/**
 * 任务附件：随办理保存、修改追加文件、按任务和实例读取、文件增删改查
 */
@SpringBootTest
class TaskAttachmentTest {

    @Autowired
    private DeModelService deModelService;
    @Autowired
    private A1RuntimeService a1RuntimeService;
    @Autowired
    private TaskService taskService;
    @Autowired
    private IBpmTaskAttachmentService attachmentService;
    @Autowired
    private IBpmTaskAttachmentDetailedService detailedService;
    @Autowired
    private BpmTaskAttachmentDao attachmentDao;

    /**
     * Builds an unsaved file record with a fixed size of 1024 and a URL derived from the name; the
     * parent id is left for the caller to set.
     */
    private static BpmTaskAttachmentDetailed file(String name) {
        BpmTaskAttachmentDetailed file = new BpmTaskAttachmentDetailed();
        file.setFileName(name);
        file.setFileUrl("/files/" + name);
        file.setFileSize(1024L);
        return file;
    }

    /** 按办理任务时的方式组装附件（WorkFlowServiceImpl.saveAttachmentList） */
    private BpmTaskAttachment attachment(Task task, String opinion, List<BpmTaskAttachmentDetailed> files) {
        String id = IdWorker.getIdStr();
        BpmTaskAttachment attachment = new BpmTaskAttachment(id, task.getProcessDefinitionId(), opinion);
        attachment.setTaskId(task.getId());
        attachment.setProcessInstanceId(task.getProcessInstanceId());
        attachment.setBizStatus(StatusEnum.RUN.getType());
        attachment.setBizNode(NodeEnum.USER_TASK.getType());
        attachment.setUserNo("u2");
        // Each file is tied to the attachment through its parent id before the attachment is
        // saved.
        files.forEach(file -> {
            file.setParentId(id);
            file.setCreateTime(new Date());
        });
        attachment.setBpmTaskAttachmentDetailedList(files);
        return attachment;
    }

    @Test
    void attachmentIsSavedUpdatedAndReadPerTaskAndPerInstance() throws Exception {
        String processInstanceId = TestFlows.publishAndStartExpense(deModelService, a1RuntimeService, "t-attach", Map.of("amount", 500)).getProcessInstanceId();
        // singleResult requires exactly one open task in the new instance at this point.
        Task task = taskService.createTaskQuery().processInstanceId(processInstanceId).singleResult();
        BpmTaskAttachment saved = attachment(task, "同意", new ArrayList<>(List.of(file("invoice.pdf"), file("receipt.png"))));
        // The first save passes true and must return 1.
        assertThat(attachmentService.insertBpmTaskAttachment(saved, true)).isOne();
        // The creation time is read now so that the later read can prove the update kept it.
        Date createTime = attachmentDao.selectBpmTaskAttachmentByTaskId(task.getId()).getCreateTime();

        // Reusing saved's id and passing false turns this into an update of the same attachment.
        BpmTaskAttachment update = new BpmTaskAttachment(saved.getId(), null, "同意，补充合同");
        update.setBpmTaskAttachmentDetailedList(new ArrayList<>(List.of(file("contract.docx"))));
        // The new file gets the existing attachment's id as its parent, so it joins the earlier
        // two files.
        update.getBpmTaskAttachmentDetailedList().get(0).setParentId(saved.getId());
        assertThat(attachmentService.insertBpmTaskAttachment(update, false)).isOne();

        // The extra id "other" matches nothing, so singleElement expects exactly the one
        // attachment of this instance.
        List<BpmTaskAttachment> read = attachmentService.selectBpmTaskAttachmentByProcessInstanceIdList(List.of(processInstanceId, "other"));
        assertThat(read).singleElement().satisfies(attachment -> {
            assertThat(attachment.getOpinion()).isEqualTo("同意，补充合同");
            assertThat(attachment.getCreateTime()).isEqualTo(createTime);
            assertThat(attachment.getUpdateTime()).isNotNull();
            // All three files must be present in any order, which shows that the update added a
            // file without dropping the first two.
            assertThat(attachment.getBpmTaskAttachmentDetailedList()).extracting(BpmTaskAttachmentDetailed::getFileName)
                    .containsExactlyInAnyOrder("invoice.pdf", "receipt.png", "contract.docx");
        });
        // The by-task lookup still returns the first save's id, so the update did not replace the
        // attachment with a new one.
        assertThat(attachmentDao.selectBpmTaskAttachmentByTaskId(task.getId()).getId()).isEqualTo(saved.getId());
    }

    @Test
    void filesOfAnAttachmentCanBeAddedChangedListedAndDeleted() {
        // A fresh parent id keeps this file apart from other records, so the first record on the
        // page is the one inserted here.
        String parentId = IdWorker.getIdStr();
        BpmTaskAttachmentDetailed added = file("a.txt");
        added.setParentId(parentId);
        detailedService.insertBpmTaskAttachmentDetailed(added);
        BpmTaskAttachmentDetailed query = new BpmTaskAttachmentDetailed();
        query.setParentId(parentId);
        // Page 1 with size 10 is filtered by parent id. The insert is expected to have filled in
        // the id and the creation time.
        BpmTaskAttachmentDetailed listed = detailedService.selectBpmTaskAttachmentDetailedList(new Page<>(1, 10), query).getRecords().get(0);
        assertThat(listed.getId()).isNotBlank();
        assertThat(listed.getCreateTime()).isNotNull();

        listed.setFileName("b.txt");
        detailedService.updateBpmTaskAttachmentDetailed(listed);
        assertThat(detailedService.selectBpmTaskAttachmentDetailedById(listed.getId()).getFileName()).isEqualTo("b.txt");
        // Deleting by an id array must report 1, after which the lookup by id returns null.
        assertThat(detailedService.deleteBpmTaskAttachmentDetailedByIds(new String[]{listed.getId()})).isOne();
        assertThat(detailedService.selectBpmTaskAttachmentDetailedById(listed.getId())).isNull();
    }
}
