/*
 * Serves a paged list of batch parts and a list built from the job handlers registered in the
 * Flowable process engine configuration. The paged list comes straight from the DAO, with the
 * total row count under count and the records under data. jobList builds one JobVO per handler.
 * Its description is the handler's getDes() value when the handler is a
 * CompleteTimerEventJobHandler, and the handler's type otherwise.
 */
package com.elvivan.bpmn.batch.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.batch.dao.BatchPartDao;
import com.elvivan.bpmn.batch.entity.BatchPart;
import com.elvivan.bpmn.batch.service.BatchPartService;
import com.elvivan.bpmn.batch.vo.JobVO;
import com.elvivan.bpmn.common.utils.Query;
import com.elvivan.bpmn.common.utils.ResultMap;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.flowable.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.flowable.engine.impl.jobexecutor.CompleteTimerEventJobHandler;
import org.flowable.job.service.JobHandler;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("batchPartService")
public class BatchPartServiceImpl implements BatchPartService {
    @Autowired
    private BatchPartDao batchPartDao;
    @Autowired
    private ProcessEngineConfigurationImpl processEngineConfiguration;

    @Override
    public ResultMap queryListPage(Map<String, Object> params) {
        IPage<BatchPart> page = new Query<BatchPart>().getPage(params);
        IPage<BatchPart> batchIPage = batchPartDao.queryListPage(page, params);
        List<BatchPart> returnRecords = batchIPage.getRecords();
        return ResultMap.ok().put("count", batchIPage.getTotal()).put("data", returnRecords);
    }

    @Override
    public ResultMap jobList() {
        List<JobVO> result = new ArrayList<>();
        // Handlers are read in the map's own iteration order, so the result follows that order.
        // The map keys are not used.
        Map<String, JobHandler> jobHandlers = processEngineConfiguration.getJobHandlers();
        Iterator<Map.Entry<String, JobHandler>> entries = jobHandlers.entrySet().iterator();
        while (entries.hasNext()) {

            Map.Entry<String, JobHandler> entry = entries.next();
            JobHandler jobHandler = entry.getValue();
            JobVO jobVO = new JobVO();
            // The cast is only made after the instanceof check, so other handler types fall back
            // to getType().
            String des = jobHandler instanceof CompleteTimerEventJobHandler ? ((CompleteTimerEventJobHandler) jobHandler).getDes() : jobHandler.getType();
            // Count is set to zero for every entry; no jobs are counted here.
            jobVO.setCount(0);
            jobVO.setDesc(des);
            result.add(jobVO);
        }
        return ResultMap.ok().put("data", result);
    }
}
