/*
 * Each provider keeps its entries in static in-memory collections with no database. One shared
 * counter numbers dict codes, type ids and tenant application ids alike, so nothing survives a
 * restart.
 */
package com.dorlerex.stubs.system;

import static com.dorlerex.stubs.system.SystemServiceStub.match;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;

import com.dorlerex.common.core.common.core.domain.entity.SysDictData;
import com.dorlerex.common.system.api.system.DorlerexSysTypeTreeService;
import com.dorlerex.common.system.api.system.DorlerexTenantService;
import com.dorlerex.common.system.api.system.ISysDictDataService;
import com.dorlerex.common.system.api.system.ISysDictTypeService;
import com.dorlerex.common.system.api.system.ISysOperationLogEntityService;
import com.dorlerex.common.system.domain.system.DorlerexTypeTree;
import com.dorlerex.common.system.domain.system.OperationLogEntity;

import java.util.*;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.stream.Collectors;

import org.apache.dubbo.config.annotation.DubboService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Stand-in for the platform's system service: in-memory dictionary, tenant, type-tree and operation-log providers. */
public class SystemProviders {
    private static final Logger log = LoggerFactory.getLogger(SystemProviders.class);
    private static final Map<Long, SysDictData> DICT = new ConcurrentSkipListMap<>();
    private static final Map<Long, DorlerexTypeTree> TYPES = new ConcurrentSkipListMap<>();
    /** Tenant application id per [appKey, tenant]. */
    private static final Map<List<String>, String> TENANT_APPS = new ConcurrentHashMap<>();
    private static final List<OperationLogEntity> LOGS = new CopyOnWriteArrayList<>();
    private static final AtomicLong SEQ = new AtomicLong();

    @DubboService
    public static class DictData implements ISysDictDataService {
        @Override
        public List<SysDictData> selectDictDataList(SysDictData query) {
            return DICT.values().stream().filter(d -> match(BeanUtil.beanToMap(d), query)).collect(Collectors.toList());
        }

        @Override
        public SysDictData selectDictDataById(Long dictCode) {
            return dictCode == null ? null : DICT.get(dictCode);
        }

        /** The entry belongs to the app its tenant application id was given for. */
        @Override
        public int insertDictData(SysDictData dictData) {
            dictData.setDictCode(SEQ.incrementAndGet());
            TENANT_APPS.forEach((appTenant, id) -> {
                if (dictData.getAppKey() == null && id.equals(dictData.getTenantApplicationId())) {
                    dictData.setAppKey(appTenant.get(0));
                }
            });
            DICT.put(dictData.getDictCode(), dictData);
            return 1;
        }

        @Override
        public int updateDictData(SysDictData dictData) {
            SysDictData old = selectDictDataById(dictData.getDictCode());
            if (old == null) {
                return 0;
            }
            BeanUtil.copyProperties(dictData, old, CopyOptions.create().ignoreNullValue());
            return 1;
        }

        @Override
        public void deleteDictDataByIds(Long[] dictCodes, String tenant) {
            for (Long code : dictCodes) {
                DICT.computeIfPresent(code, (k, d) -> Objects.equals(d.getTenant(), tenant) ? null : d);
            }
        }
    }

    @DubboService
    public static class DictType implements ISysDictTypeService {
        /** Entries in use (status not 1) of the type and tenant, by dictSort. */
        @Override
        public List<SysDictData> selectDictDataByType(String dictType, String tenant) {
            return DICT.values().stream()
                    .filter(d -> dictType.equals(d.getDictType()) && Objects.equals(tenant, d.getTenant()) && !"1".equals(d.getStatus()))
                    .sorted(Comparator.comparing(SysDictData::getDictSort, Comparator.nullsLast(Comparator.naturalOrder())))
                    .collect(Collectors.toList());
        }
    }

    @DubboService
    public static class Tenant implements DorlerexTenantService {
        @Override
        public String selectTenantAppId(String appKey, String tenant) {
            // Any new appKey and tenant pair gets a fresh id on first request instead of being
            // refused. The same pair gets the same id afterwards.
            return TENANT_APPS.computeIfAbsent(Arrays.asList(appKey, tenant), k -> String.valueOf(SEQ.incrementAndGet()));
        }
    }

    @DubboService
    public static class TypeTree implements DorlerexSysTypeTreeService {
        /** Copies of the matching types, without children. */
        @Override
        public List<DorlerexTypeTree> selectTypeList(DorlerexTypeTree query) {
            return TYPES.values().stream().filter(t -> match(BeanUtil.beanToMap(t), query))
                    .map(t -> BeanUtil.copyProperties(t, DorlerexTypeTree.class, "children")).collect(Collectors.toList());
        }

        @Override
        public List<DorlerexTypeTree> selectTypeTreeList(DorlerexTypeTree query) {
            return buildTypeTreeSelect(selectTypeList(query));
        }

        @Override
        public DorlerexTypeTree selectTypeById(Long id) {
            return id == null ? null : TYPES.get(id);
        }

        /** Each type under its parent; those whose parent is not among them are the roots. */
        @Override
        public List<DorlerexTypeTree> buildTypeTreeSelect(List<DorlerexTypeTree> types) {
            Map<Long, DorlerexTypeTree> byId = new HashMap<>();
            types.forEach(t -> byId.put(t.getId(), t));
            List<DorlerexTypeTree> roots = new ArrayList<>();
            for (DorlerexTypeTree t : types) {
                DorlerexTypeTree parent = byId.get(t.getParentId());
                (parent == null ? roots : parent.getChildren()).add(t);
            }
            return roots;
        }

        /** A type without parent is a root category (parentId 0). */
        @Override
        public int insertType(DorlerexTypeTree type) {
            type.setId(SEQ.incrementAndGet());
            type.setParentId(type.getParentId() == null ? 0L : type.getParentId());
            type.setChildren(new ArrayList<>());
            TYPES.put(type.getId(), type);
            return 1;
        }

        @Override
        public int updateType(DorlerexTypeTree type) {
            DorlerexTypeTree old = selectTypeById(type.getId());
            if (old == null) {
                return 0;
            }
            BeanUtil.copyProperties(type, old, CopyOptions.create().ignoreNullValue().setIgnoreProperties("id", "children"));
            return 1;
        }

        @Override
        public boolean hasChildByTypeId(Long id) {
            return TYPES.values().stream().anyMatch(t -> Objects.equals(id, t.getParentId()));
        }

        @Override
        public int deleteTypeById(Long id) {
            return id != null && TYPES.remove(id) != null ? 1 : 0;
        }
    }

    @DubboService
    public static class OperationLog implements ISysOperationLogEntityService {
        @Override
        public void insertOperationLogEntity(OperationLogEntity operationLogEntity) {
            LOGS.add(operationLogEntity);
            log.info("operation log #{}: {}", LOGS.size(), operationLogEntity);
        }
    }
}
