/*
 * Pages batch records from the DAO, then attaches to each record its matching byte-array entity,
 * fetched in one further query by the records' document ids. Query reads paging from the request
 * parameters, and the same parameters go on to the DAO as filters. The result map holds the total
 * row count under count and the page's records under data.
 */
package com.elvivan.bpmn.batch.service.impl;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.elvivan.bpmn.batch.dao.BatchMasterDao;
import com.elvivan.bpmn.batch.entity.Batch;
import com.elvivan.bpmn.batch.entity.BatchByteArrayEntityImpl;
import com.elvivan.bpmn.batch.service.BatchMasterService;
import com.elvivan.bpmn.common.utils.Query;
import com.elvivan.bpmn.common.utils.ResultMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("batchMasterService")
public class BatchMasterServiceImpl implements BatchMasterService {
    @Autowired
    private BatchMasterDao batchMasterDao;

    @Override
    public ResultMap queryListPage(Map<String, Object> params) {
        IPage<Batch> page = new Query<Batch>().getPage(params);
        IPage<Batch> batchIPage = batchMasterDao.queryListPage(page, params);
        List<Batch> returnRecords = batchIPage.getRecords();
        // On an empty page the byte-array query is skipped, and an empty data list is returned
        // with the total.
        if (returnRecords.size() > 0) {
            List<String> ids = returnRecords.stream().map(Batch::getBatchDocId).collect(Collectors.toList());
            List<BatchByteArrayEntityImpl> batchByteArrayEntities = batchMasterDao.queryBatchByteArray(ids);
            // Collectors.toMap throws IllegalStateException if two byte-array rows share an id,
            // which fails the whole query.
            Map<String, BatchByteArrayEntityImpl> byteArrayById = batchByteArrayEntities.stream().collect(Collectors.toMap(BatchByteArrayEntityImpl::getId, Function.identity()));
            for (Batch batch : returnRecords) {
                // A record whose document id has no matching row is given null.
                BatchByteArrayEntityImpl batchByteArrayEntity = byteArrayById.get(batch.getBatchDocId());
                batch.setBatchByteArrayEntity(batchByteArrayEntity);
            }
        }

        return ResultMap.ok().put("count", batchIPage.getTotal()).put("data", returnRecords);
    }
}
