/*
 * Serves list, export, lookup and CRUD for dictionary data entries, scoping reads and inserts by
 * the configured application key and the tenant from TenantHolder. Queries go to a remote
 * ISysDictDataService, and type-based lookups go to ISysDictTypeService. New entries get their
 * tenant application id from DorlerexTenantService, using the app key and tenant. The list pages
 * its query through startPage and reads the total through PageHelper's PageInfo, while export
 * reuses the same filter without paging. Add, edit and remove carry @SecurityMethod for the 字典管理
 * module with isSaveRequestData set.
 */
package com.dorlerex.common.system.controller;

import com.github.pagehelper.PageInfo;
import com.dorlerex.common.core.common.core.controller.BaseController;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.domain.entity.SysDictData;
import com.dorlerex.common.core.common.core.page.TableDataInfo;
import com.dorlerex.common.core.common.holder.TenantHolder;
import com.dorlerex.common.core.framework.config.DorlerexConfig;
import com.dorlerex.common.core.util.ExcelUtil;
import com.dorlerex.common.core.util.StringUtils;
import com.dorlerex.common.system.api.system.ISysDictDataService;
import com.dorlerex.common.system.api.system.ISysDictTypeService;
import com.dorlerex.common.system.api.system.DorlerexTenantService;
import com.dorlerex.common.system.security.method.annotation.SecurityMethod;

import java.util.ArrayList;
import java.util.List;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.security.access.prepost.PreAuthorize;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据字典信息
 */
@RestController
@RequestMapping("/system/dict/data")
public class SysDictDataController extends BaseController
{
    @DubboReference
    private ISysDictDataService dictDataService;

    @DubboReference
    private ISysDictTypeService dictTypeService;

    /**
     * This is a local Spring bean, unlike the Dubbo references, and it supplies the app key used
     * by list, export and insert.
     */
    @Autowired
    private DorlerexConfig dorlerexConfig;

    @DubboReference
    private DorlerexTenantService dorlerexTenantService;

    @PostMapping("/list")
    public TableDataInfo list(@RequestBody SysDictData dictData)
    {
        // startPage runs before selectDictDataList so the paging it sets up applies to that query,
        // and the list is then wrapped in PageInfo to read the total for getDataTable.
        startPage();
        // The app key and tenant are overwritten from server config and context, so client values
        // for these fields in the body have no effect.
        dictData.setAppKey(dorlerexConfig.getAppKey());
        dictData.setTenant(TenantHolder.getTenant());
        List<SysDictData> list = dictDataService.selectDictDataList(dictData);
        return getDataTable(list,new PageInfo(list).getTotal());
    }

    @PreAuthorize("@ss.hasPermi('system:dict:export')")
    @GetMapping("/export")
    public AjaxResult export(SysDictData dictData)
    {
        // Scoping matches the list endpoint, but without startPage, so every matching row is
        // exported.
        dictData.setAppKey(dorlerexConfig.getAppKey());
        dictData.setTenant(TenantHolder.getTenant());
        List<SysDictData> list = dictDataService.selectDictDataList(dictData);
        ExcelUtil<SysDictData> util = new ExcelUtil<SysDictData>(SysDictData.class);
        return util.exportExcel(list, "字典数据");
    }

    /**
     * 查询字典数据详细
     */
    @GetMapping(value = "/{dictCode}")
    public AjaxResult getInfo(@PathVariable Long dictCode)
    {
        // Lookup is by dictCode alone, and this method applies no tenant or app key.
        return AjaxResult.successData(dictDataService.selectDictDataById(dictCode));
    }

    /**
     * 根据字典类型查询字典数据信息
     */
    @GetMapping(value = "/type/{dictType}")
    public AjaxResult dictType(@PathVariable String dictType)
    {
        // The type lookup is scoped by tenant but not by app key. When StringUtils.isNull reports
        // the result as null, an empty list is sent instead, so the client still receives an
        // array.
        List<SysDictData> data = dictTypeService.selectDictDataByType(dictType,TenantHolder.getTenant());
        if (StringUtils.isNull(data))
        {
            data = new ArrayList<SysDictData>();
        }
        return AjaxResult.successData(data);
    }

    /**
     * 新增字典数据
     */
    @SecurityMethod(operationName = "新增字典数据",operationModel = "字典管理", isSaveRequestData = true)
    @PostMapping
    public AjaxResult add(@Validated @RequestBody SysDictData dict)
    {
        dict.setCreateBy(getUsername());
        dict.setTenant(TenantHolder.getTenant());
        // The tenant application id is resolved from the configured app key and the current tenant
        // before the insert.
        dict.setTenantApplicationId(dorlerexTenantService.selectTenantAppId(dorlerexConfig.getAppKey(),TenantHolder.getTenant()));

        return toAjax(dictDataService.insertDictData(dict));
    }

    /**
     * 修改保存字典数据
     */
    @SecurityMethod(operationName = "修改字典数据",operationModel = "字典管理", isSaveRequestData = true)
    @PutMapping
    public AjaxResult edit(@Validated @RequestBody SysDictData dict)
    {
        // Edit only stamps the updater, leaving tenant and app fields as the client sent them.
        dict.setUpdateBy(getUsername());
        return toAjax(dictDataService.updateDictData(dict));
    }

    /**
     * 删除字典数据
     */
    @SecurityMethod(operationName = "删除字典数据",operationModel = "字典管理", isSaveRequestData = true)
    @DeleteMapping("/{dictCodes}")
    public AjaxResult remove(@PathVariable Long[] dictCodes)
    {
        // Deletion is scoped by the current tenant. The service's outcome is not inspected, and
        // success() is returned once the call completes without throwing.
        dictDataService.deleteDictDataByIds(dictCodes,TenantHolder.getTenant());
        return success();
    }
}
