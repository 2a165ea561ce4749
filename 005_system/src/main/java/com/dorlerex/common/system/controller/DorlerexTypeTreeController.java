/*
 * Manages a tenant-scoped category tree through a remote DorlerexSysTypeTreeService, offering
 * list, tree and dropdown views, lookup by id, create, update and guarded delete. Writes take the
 * tenant from TenantHolder and fall back to "system" when none is set. They also take a node's
 * type from its parent, so children follow their branch's type. Deletion is refused for nodes
 * whose type contains "application_", for "application" or "dataSource" nodes whose parent id is
 * 0, and for nodes that still have children.
 */
package com.dorlerex.common.system.controller;

import com.dorlerex.common.core.common.core.controller.BaseController;
import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.holder.TenantHolder;
import com.dorlerex.common.system.api.system.DorlerexSysTypeTreeService;
import com.dorlerex.common.system.domain.system.DorlerexTypeTree;
import com.dorlerex.common.system.security.method.annotation.OperationModel;

import java.util.Iterator;
import java.util.List;

import org.apache.dubbo.config.annotation.DubboReference;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.PutMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/sys/type")
@OperationModel("分类管理")
public class DorlerexTypeTreeController extends BaseController {
    @DubboReference
    DorlerexSysTypeTreeService sysTypeTreeService;

    /**
     * 查询 分类 列表
     */
    @GetMapping("/list")
    public AjaxResult list(DorlerexTypeTree type) {
        List<DorlerexTypeTree> types =sysTypeTreeService.selectTypeList(type);
        return AjaxResult.successData(types);
    }

    /**
     * 查询 分类 列表
     */
    @GetMapping("/treeList")
    public AjaxResult treeList(DorlerexTypeTree type) {
        // Only the tree view overwrites the tenant from TenantHolder; the flat list and dropdown
        // pass the caller's filter as sent.
        type.setTenant(TenantHolder.getTenant());
        List<DorlerexTypeTree> types =sysTypeTreeService.selectTypeTreeList(type);
        return AjaxResult.successData(types);
    }

    /**
     * 查询分类列表（排除节点）
     */
    @GetMapping("/list/exclude/{id}")
    public AjaxResult excludeChild(@PathVariable(value = "id", required = false) int id) {
        // Loads every category with an empty filter and then drops only the entry whose id equals
        // the path value; for example, id 5 removes node 5 but keeps any children with other ids.
        List<DorlerexTypeTree> types =sysTypeTreeService.selectTypeList(new DorlerexTypeTree());
        // Removal goes through the iterator so the list can shrink while it is being walked
        // without a ConcurrentModificationException.
        Iterator<DorlerexTypeTree> it = types.iterator();
        while(it.hasNext()) {
            DorlerexTypeTree d =it.next();
            // intValue() narrows the Long id so it can be compared with the int path value.
            if (d.getId().intValue() == id ) {
                it.remove();
            }
        }
        return AjaxResult.successData(types);
    }

    /**
     * 查询 分类 详细
     */
    @GetMapping(value = "/{id}")
    public AjaxResult getInfo(@PathVariable Long id) {
        return AjaxResult.successData(sysTypeTreeService.selectTypeById(id));
    }

    /**
     * 获取分类下拉树列表
     */
    @GetMapping("/treeselect")
    public AjaxResult treeselect(DorlerexTypeTree type) {
        List<DorlerexTypeTree> types = sysTypeTreeService.selectTypeList(type);
        // The same flat list returned by selectTypeList is turned into a dropdown tree structure
        // by the service before it is returned.
        return AjaxResult.successData(sysTypeTreeService.buildTypeTreeSelect(types));
    }

    /**
     * 新增 分类
     */
    @PostMapping
    public AjaxResult add(@Validated @RequestBody DorlerexTypeTree type) {
        // The tenant comes from TenantHolder, and when that is null the literal "system" replaces
        // it on the next lines.
        type.setTenant(TenantHolder.getTenant());
        if (TenantHolder.getTenant()==null){
            type.setTenant("system");
        }
        type.setCreateUser(getUsername());
        // The parent decides the new node's type. A parent type containing "application" forces
        // "application", and one containing "dataSource" forces "dataSource". The second check
        // wins if both match, and without a parent the client's type is kept.
        DorlerexTypeTree parent =sysTypeTreeService.selectTypeById(type.getParentId());
        if (parent!=null&&parent.getType().contains("application")){
            type.setType("application");
        }
        if (parent!=null&&parent.getType().contains("dataSource")){
            type.setType("dataSource");
        }
        return toAjax(sysTypeTreeService.insertType(type));
    }

    /**
     * 修改 分类
     */
    @PutMapping
    public AjaxResult edit(@Validated @RequestBody DorlerexTypeTree type) {
        type.setTenant(TenantHolder.getTenant());
        if (TenantHolder.getTenant()==null){
            type.setTenant("system");
        }
        // Unlike add, edit copies the parent's type verbatim; a parent of type "application_x"
        // gives the child "application_x", where add would set "application".
        DorlerexTypeTree parent =sysTypeTreeService.selectTypeById(type.getParentId());
        if (parent!=null){
            type.setType(parent.getType());
        }
        return toAjax(sysTypeTreeService.updateType(type));
    }

    /**
     * 删除 分类
     */
    @DeleteMapping("/{id}")
    public AjaxResult remove(@PathVariable Long id) {

        DorlerexTypeTree dorlerexTypeTree=sysTypeTreeService.selectTypeById(id);
        // The checks run in order: the "application_" substring first, then root application or
        // dataSource nodes with parent 0, then existing children. The first check that fails
        // returns its error and nothing is deleted.
        if (dorlerexTypeTree.getType().contains("application_")){
            return AjaxResult.error("请删除应用来删除分类");
        }
        if ((dorlerexTypeTree.getType().equals("application")||dorlerexTypeTree.getType().equals("dataSource"))&&dorlerexTypeTree.getParentId()==0L){
            return AjaxResult.error("根分类,不允许删除");
        }
        if (sysTypeTreeService.hasChildByTypeId(id))
        {
            return AjaxResult.error("存在下级,不允许删除");
        }
        return toAjax(sysTypeTreeService.deleteTypeById(id));
    }
}
