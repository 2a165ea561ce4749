/*
 * Four Dubbo providers share static lists of row maps, all guarded by one lock. A deployment
 * parses its BPMN once into an ordered list of user tasks. Starting, completing, rejecting and
 * jumping then only move an index through that list. Gateway conditions, timers, messages and
 * parallel branches defined by BPMN play no part here, and nothing outlives the process.
 */
package com.dorlerex.stubs.system;

import static com.dorlerex.stubs.system.SystemServiceStub.err;
import static com.dorlerex.stubs.system.SystemServiceStub.match;
import static com.dorlerex.stubs.system.SystemServiceStub.ok;
import static com.dorlerex.stubs.system.SystemServiceStub.table;

import com.dorlerex.common.core.common.core.domain.AjaxResult;
import com.dorlerex.common.core.common.core.page.PageDomain;
import com.dorlerex.common.system.api.approveflow.ActivitiHistoryService;
import com.dorlerex.common.system.api.approveflow.ProcessDefinitionService;
import com.dorlerex.common.system.api.approveflow.ProcessInstanceService;
import com.dorlerex.common.system.api.approveflow.ProcessTaskService;
import com.dorlerex.common.system.domain.approveflow.*;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.StringReader;
import java.util.*;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.BiFunction;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.dubbo.config.annotation.DubboService;
import org.springframework.beans.factory.annotation.Autowired;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * Stand-in for the platform's approval-flow service: in-memory providers of process definitions, instances,
 * tasks and history. No engine: an instance walks its BPMN's user tasks in flow order, one open task at a time.
 */
@SuppressWarnings("unchecked")
public class ApproveFlowProviders {
    private static final Object LOCK = new Object();
    private static final List<Map<String, Object>> DEFS = new ArrayList<>(), INSTANCES = new ArrayList<>(), TASKS = new ArrayList<>();
    /** BPMN text per deploymentId. */
    private static final Map<Object, String> XML = new HashMap<>();
    /** User tasks {id, name, assignee} per processDefinitionId, in flow order. */
    private static final Map<Object, List<String[]>> NODES = new HashMap<>();
    private static final AtomicLong SEQ = new AtomicLong();
    private static final Pattern EXPRESSION = Pattern.compile("\\$\\{(\\w+)}");

    @DubboService
    public static class Definitions implements ProcessDefinitionService {
        @Override
        public AjaxResult list(PageDomain page, QueryProcessDefinitionRequest q) {
            return table(select(DEFS, d -> match(d, q)), page);
        }

        /** A new version of the definition keyed by the process id in the BPMN. */
        @Override
        public AjaxResult addDeploymentByString(AddDeploymentByStringRequest r) {
            Element process;
            try {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setNamespaceAware(true);
                process = (Element) factory.newDocumentBuilder().parse(new InputSource(new StringReader(r.getStringBPMN())))
                        .getElementsByTagNameNS("*", "process").item(0);
            } catch (Exception e) {
                return err("BPMN parse error: " + e.getMessage());
            }
            String key = process == null ? "" : process.getAttribute("id");
            if (key.isEmpty()) return err("BPMN has no process id");
            synchronized (LOCK) {
                String dep = next();
                int version = 1 + DEFS.stream().filter(d -> key.equals(d.get("processDefinitionKey"))).mapToInt(d -> (int) d.get("version")).max().orElse(0);
                Map<String, Object> d = row("processDefinitionId", key + ":" + version + ":" + dep, "processDefinitionKey", key,
                        "processDefinitionName", r.getName() != null ? r.getName() : process.getAttribute("name"), "version", version,
                        "deploymentId", dep, "deploymentTime", new Date(), "suspended", false, "tenantKey", r.getTenantKey(), "appKey", r.getAppKey());
                DEFS.add(d);
                XML.put(dep, r.getStringBPMN());
                NODES.put(d.get("processDefinitionId"), userTasks(process));
                return ok(new LinkedHashMap<>(d));
            }
        }

        /** The copy is deployed like any BPMN text. */
        @Override
        public AjaxResult processReplication(AddDeploymentByStringRequest r) {
            return addDeploymentByString(r);
        }

        @Override
        public AjaxResult getDefinitionXML(GetDefinitionXMLRequest r) {
            synchronized (LOCK) {
                String xml = XML.get(r.getDeploymentId());
                return xml == null ? err("no deployment " + r.getDeploymentId()) : ok(xml);
            }
        }

        @Override
        public AjaxResult delDefinition(DelDefinitionRequest r) {
            synchronized (LOCK) {
                XML.remove(r.getDeploymentId());
                return DEFS.removeIf(d -> r.getDeploymentId().equals(d.get("deploymentId"))) ? ok(null) : err("no deployment " + r.getDeploymentId());
            }
        }

        @Override
        public AjaxResult suspendOrActiveApply(SuspendOrActiveApplyRequest r) {
            synchronized (LOCK) {
                Map<String, Object> d = find(DEFS, "processDefinitionId", r.getProcessDefinitionId());
                if (d == null) return err("no process definition " + r.getProcessDefinitionId());
                d.put("suspended", r.getIsSuspend());
                return ok(null);
            }
        }
    }

    @DubboService
    public static class Instances implements ProcessInstanceService {
        @Autowired
        private LoginStub login;

        /** Latest version of the key in the tenant; its first user task opens. */
        @Override
        public AjaxResult startProcessInstance(StartProcessInstanceRequest r) {
            Map<String, Object> variables = json(r.getProcessVariablesJson());
            if (r.getBusDataJson() != null) variables.put("businessData", r.getBusDataJson());
            String user = login.currentUser();
            synchronized (LOCK) {
                Map<String, Object> d = DEFS.stream().filter(x -> x.get("processDefinitionKey").equals(r.getProcessDefinitionKey())
                        && Objects.equals(x.get("tenantKey"), r.getTenantKey())).max(Comparator.comparing(x -> (int) x.get("version"))).orElse(null);
                if (d == null || (boolean) d.get("suspended")) return err("no active process definition " + r.getProcessDefinitionKey());
                Map<String, Object> i = row("processInstanceId", next(), "processInstanceBusinessKey", r.getBusKey(), "startedBy", user,
                        "startTime", new Date(), "endTime", null, "suspended", false, "processIsFinished", false,
                        "involvedUser", new ArrayList<>(), "variables", variables);
                for (String k : List.of("processDefinitionId", "processDefinitionKey", "processDefinitionName", "deploymentId", "tenantKey", "appKey")) {
                    i.put(k, d.get(k));
                }
                INSTANCES.add(i);
                involve(i, user);
                open(i, 0);
                return ok(new LinkedHashMap<>(i));
            }
        }

        /** Running instances. */
        @Override
        public AjaxResult getProcessInstanceList(PageDomain page, QueryProcessInstanceRequest q) {
            return table(select(INSTANCES, i -> !(boolean) i.get("processIsFinished") && match(i, q)), page);
        }

        @Override
        public AjaxResult activationProcessInstance(ActivationProcessInstanceRequest r) {
            return suspend(r.getProcessInstanceId(), false);
        }

        @Override
        public AjaxResult suspendProcessInstance(SuspendProcessInstanceRequest r) {
            return suspend(r.getProcessInstanceId(), true);
        }

        /** Ends the instance and its open task, with the reason. */
        @Override
        public AjaxResult delProcessInstance(DelProcessInstanceRequest r) {
            synchronized (LOCK) {
                Map<String, Object> i = running(r.getProcessInstanceId());
                if (i == null) return err("no running process instance " + r.getProcessInstanceId());
                TASKS.stream().filter(t -> t.get("endTime") == null && t.get("processInstanceId").equals(i.get("processInstanceId")))
                        .forEach(t -> close(t, r.getDeleteReason()));
                i.put("deleteReason", r.getDeleteReason());
                end(i);
                return ok(null);
            }
        }

        private static AjaxResult suspend(String id, boolean suspended) {
            synchronized (LOCK) {
                Map<String, Object> i = running(id);
                if (i == null) return err("no running process instance " + id);
                i.put("suspended", suspended);
                return ok(null);
            }
        }
    }

    @DubboService
    public static class Tasks implements ProcessTaskService {
        /** Open tasks. */
        @Override
        public AjaxResult groupTaskList(PageDomain page, QueryTaskRequest q) {
            return table(select(TASKS, t -> t.get("endTime") == null && match(t, q)), page);
        }

        @Override
        public AjaxResult count(PageDomain page, QueryTaskRequest q) {
            return ok((long) select(TASKS, t -> t.get("endTime") == null && match(t, q)).size());
        }

        /** Opens the next user task, or ends the instance after the last. */
        @Override
        public AjaxResult completeTask(CompleteTaskRequest r) {
            return move(r.getTaskId(), "completed", json(r.getProcessVariablesJson()), (keys, at) -> at + 1);
        }

        @Override
        public AjaxResult forwardTask(ForwardTaskRequest r) {
            synchronized (LOCK) {
                Map<String, Object> t = find(TASKS, "taskId", r.getTaskId());
                if (t == null || t.get("endTime") != null) return err("no open task " + r.getTaskId());
                t.put("assignee", r.getAssignee());
                involve(find(INSTANCES, "processInstanceId", t.get("processInstanceId")), r.getAssignee());
                return ok(null);
            }
        }

        /** Back to the user task before this one. */
        @Override
        public AjaxResult rejectTask(RejectTaskRequest r) {
            return move(r.getCurrentTaskId(), "rejected", Map.of(), (keys, at) -> at - 1);
        }

        @Override
        public AjaxResult jumpTask(JumpTaskRequest r) {
            return move(r.getTaskId(), "jumped", Map.of(), (keys, at) -> keys.indexOf(r.getTargetTaskKey()));
        }

        /** Id of the instance's open task assigned to the user. */
        @Override
        public AjaxResult selectTaskId(SelectTaskIdRequest r) {
            List<Map<String, Object>> tasks = mine(r);
            return ok(tasks.isEmpty() ? null : tasks.get(0).get("taskId"));
        }

        @Override
        public AjaxResult selectTaskList(SelectTaskIdRequest r) {
            return ok(mine(r));
        }

        private static List<Map<String, Object>> mine(SelectTaskIdRequest r) {
            return select(TASKS, t -> t.get("endTime") == null && r.getProcessInstanceId().equals(t.get("processInstanceId"))
                    && r.getAssignee().equals(t.get("assignee")));
        }

        /** Closes the open task, opens the user task at the target index. */
        private static AjaxResult move(String taskId, String outcome, Map<String, Object> variables, BiFunction<List<String>, Integer, Integer> target) {
            synchronized (LOCK) {
                Map<String, Object> t = find(TASKS, "taskId", taskId);
                if (t == null || t.get("endTime") != null) return err("no open task " + taskId);
                Map<String, Object> i = find(INSTANCES, "processInstanceId", t.get("processInstanceId"));
                if ((boolean) i.get("suspended")) return err("process instance suspended " + i.get("processInstanceId"));
                List<String> keys = NODES.get(i.get("processDefinitionId")).stream().map(n -> n[0]).collect(Collectors.toList());
                int to = target.apply(keys, keys.indexOf((String) t.get("taskDefinitionKey")));
                // An index equal to the list size is allowed and ends the instance through open. A
                // jump to an unknown task key gives -1 and is refused. A reject from the first
                // user task gives -1 as well, so it fails rather than returning to the start.
                if (to < 0 || to > keys.size()) return err("no such task to go to");
                Map<String, Object> merged = new LinkedHashMap<>((Map<String, Object>) i.get("variables"));
                merged.putAll(variables);
                i.put("variables", merged);
                close(t, outcome);
                open(i, to);
                return ok(null);
            }
        }
    }

    @DubboService
    public static class History implements ActivitiHistoryService {
        @Override
        public AjaxResult getInstances(PageDomain page, QueryHistoryInstanceRequest q) {
            return table(select(INSTANCES, i -> match(i, q)), page);
        }

        @Override
        public AjaxResult getInstancesCount(PageDomain page, QueryHistoryInstanceRequest q) {
            return ok((long) select(INSTANCES, i -> match(i, q)).size());
        }

        /** Open and closed tasks, each with whether its instance has finished. */
        @Override
        public AjaxResult getTasks(PageDomain page, QueryHistoryTaskRequest q) {
            synchronized (LOCK) {
                List<Map<String, Object>> tasks = select(TASKS, t -> true);
                tasks.forEach(t -> t.put("processIsFinished", find(INSTANCES, "processInstanceId", t.get("processInstanceId")).get("processIsFinished")));
                return table(tasks.stream().filter(t -> match(t, q)).collect(Collectors.toList()), page);
            }
        }
    }

    /** Copies of the rows the filter keeps. */
    private static List<Map<String, Object>> select(List<Map<String, Object>> rows, Predicate<Map<String, Object>> filter) {
        synchronized (LOCK) {
            return rows.stream().filter(filter).map(LinkedHashMap::new).collect(Collectors.toList());
        }
    }

    private static Map<String, Object> find(List<Map<String, Object>> rows, String key, Object value) {
        return rows.stream().filter(r -> Objects.equals(value, r.get(key))).findFirst().orElse(null);
    }

    private static Map<String, Object> running(String id) {
        Map<String, Object> i = find(INSTANCES, "processInstanceId", id);
        return i == null || (boolean) i.get("processIsFinished") ? null : i;
    }

    /** Opens the user task at the index (assignee ${var} from the variables); past the last, ends the instance. */
    private static void open(Map<String, Object> i, int index) {
        List<String[]> nodes = NODES.get(i.get("processDefinitionId"));
        if (index >= nodes.size()) {
            end(i);
            return;
        }
        String[] node = nodes.get(index);
        Matcher m = EXPRESSION.matcher(node[2]);
        // Only an assignee that is a whole ${name} is looked up in the instance variables; a
        // missing variable leaves the task unassigned, and any other text, richer expressions
        // included, is used as written.
        String assignee = m.matches() ? Objects.toString(((Map<?, ?>) i.get("variables")).get(m.group(1)), null) : node[2].isEmpty() ? null : node[2];
        Map<String, Object> t = row("taskId", next(), "taskName", node[1], "taskDefinitionKey", node[0], "assignee", assignee,
                "createTime", new Date(), "endTime", null, "outcome", null);
        for (String k : List.of("processInstanceId", "processInstanceBusinessKey", "processDefinitionId", "processDefinitionKey", "tenantKey", "appKey")) {
            t.put(k, i.get(k));
        }
        TASKS.add(t);
        involve(i, assignee);
    }

    private static void end(Map<String, Object> i) {
        i.put("processIsFinished", true);
        i.put("endTime", new Date());
    }

    private static void close(Map<String, Object> task, String outcome) {
        task.put("endTime", new Date());
        task.put("outcome", outcome);
    }

    /** Adds an involved user, in a new list: copies handed out stay as they were. */
    private static void involve(Map<String, Object> i, String user) {
        List<Object> users = new ArrayList<>((List<?>) i.get("involvedUser"));
        if (user != null && !users.contains(user)) users.add(user);
        i.put("involvedUser", users);
    }

    /** The user tasks reached from the start events through the sequence flows, breadth first. */
    private static List<String[]> userTasks(Element process) {
        Map<String, Element> nodes = new HashMap<>();
        Map<String, List<String>> flows = new HashMap<>();
        Deque<String> todo = new ArrayDeque<>();
        NodeList all = process.getElementsByTagNameNS("*", "*");
        for (int n = 0; n < all.getLength(); n++) {
            Element e = (Element) all.item(n);
            if ("sequenceFlow".equals(e.getLocalName())) {
                flows.computeIfAbsent(e.getAttribute("sourceRef"), x -> new ArrayList<>()).add(e.getAttribute("targetRef"));
            } else if ("startEvent".equals(e.getLocalName())) {
                todo.add(e.getAttribute("id"));
            }
            nodes.put(e.getAttribute("id"), e);
        }
        List<String[]> tasks = new ArrayList<>();
        Set<String> seen = new HashSet<>(todo);
        while (!todo.isEmpty()) {
            String id = todo.poll();
            Element e = nodes.get(id);
            if (e != null && "userTask".equals(e.getLocalName())) {
                String assignee = "";
                for (int n = 0; n < e.getAttributes().getLength(); n++) {
                    if ("assignee".equals(e.getAttributes().item(n).getLocalName())) assignee = e.getAttributes().item(n).getNodeValue();
                }
                tasks.add(new String[] {id, e.getAttribute("name"), assignee});
            }
            // Each element is queued once, in breadth-first order from the start events. Where
            // BPMN would have an exclusive gateway take one outgoing flow by its condition, or a
            // parallel gateway run branches together, here every reachable user task joins one
            // flat sequence. Tasks after a gateway follow one another instead.
            flows.getOrDefault(id, List.of()).stream().filter(seen::add).forEach(todo::add);
        }
        return tasks;
    }

    private static Map<String, Object> row(Object... pairs) {
        Map<String, Object> row = new LinkedHashMap<>();
        for (int n = 0; n < pairs.length; n += 2) {
            row.put((String) pairs[n], pairs[n + 1]);
        }
        return row;
    }

    private static Map<String, Object> json(String text) {
        try {
            return text == null || text.isBlank() ? new LinkedHashMap<>() : new ObjectMapper().readValue(text, LinkedHashMap.class);
        } catch (Exception e) {
            throw new IllegalArgumentException("process variables are no JSON object: " + text);
        }
    }

    private static String next() {
        return String.valueOf(SEQ.incrementAndGet());
    }
}
