/*
 * Stand-in for the workflow engine server, which cannot be had here: one engine per JVM, in
 * memory. Its admin login, users and deployed composites are read from soa-engine.xml; every
 * answer it gives is computed from what was deployed, posted and done. It serves the human-task
 * services of IWorkflowServiceClient and the composite facade of oracle.soa.management.
 */
package standin.engine;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilderFactory;

import oracle.bpel.services.workflow.StaleObjectException;
import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.metadata.ITaskMetadataService;
import oracle.bpel.services.workflow.metadata.taskattributes.model.TaskAttribute;
import oracle.bpel.services.workflow.metadata.taskdefinition.model.TaskDefinition;
import oracle.bpel.services.workflow.metadata.taskmetadata.model.TaskMetadata;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.query.model.TaskSequence;
import oracle.bpel.services.workflow.query.model.TaskSequenceRecord;
import oracle.bpel.services.workflow.repos.Predicate;
import oracle.bpel.services.workflow.runtimeconfig.IRuntimeConfigService;
import oracle.bpel.services.workflow.runtimeconfig.model.AttributeLabel;
import oracle.bpel.services.workflow.runtimeconfig.model.AttributeLabelUsageList;
import oracle.bpel.services.workflow.runtimeconfig.model.LabelUsageType;
import oracle.bpel.services.workflow.runtimeconfig.model.LabelUsages;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMapping;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMappingList;
import oracle.bpel.services.workflow.runtimeconfig.model.PayloadMappingType;
import oracle.bpel.services.workflow.runtimeconfig.model.TaskDisplayInfoType;
import oracle.bpel.services.workflow.task.ITaskService;
import oracle.bpel.services.workflow.task.model.IdentityType;
import oracle.bpel.services.workflow.task.model.SystemAttributesType;
import oracle.bpel.services.workflow.task.model.Task;
import oracle.bpel.services.workflow.task.model.TaskType;
import oracle.bpel.services.workflow.user.IUserMetadataService;
import oracle.bpel.services.workflow.user.model.UserViewDetail;
import oracle.bpel.services.workflow.user.model.UserViewList;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.fabric.common.NormalizedMessage;
import oracle.soa.management.CompositeDN;
import oracle.soa.management.facade.Component;
import oracle.soa.management.facade.Composite;
import oracle.soa.management.facade.CompositeInstance;
import oracle.soa.management.facade.Property;
import oracle.soa.management.facade.Service;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Serves the human-task services and the composite facade from one in-memory state guarded by the
 * engine's monitor. post turns a message into one assigned task per human task of the composite.
 * The task service then moves those tasks through reassignment to a completed or withdrawn end.
 * When a conversation's last pending task ends, its instance completes and a callback may be
 * scheduled. Unlike the real server, which keeps tasks in its database and signs in users of its
 * identity store, only the configured admin can log in here, other users act only through
 * on-behalf-of contexts, and all state lasts only as long as the JVM.
 */
public final class Engine implements IWorkflowServiceClient, ITaskQueryService, ITaskService, ITaskMetadataService,
        IRuntimeConfigService, IUserMetadataService {

    private static final Logger LOGGER = Logger.getLogger(Engine.class.getName());

    private static final Engine ENGINE = new Engine();

    /** The columns a task has, offered for task views. */
    private static final List<String> ATTRIBUTE_COLUMNS = Arrays.asList("title", "taskNumber", "priority",
            "assignees", "state", "createdDate", "expirationDate", "identificationKey", "outcome", "taskNamespace");

    private static final List<String> PENDING = Arrays.asList("ASSIGNED", "INFO_REQUESTED");

    private String adminUser;
    private String adminPassword;
    private long callbackDelay;
    private final Map<String, User> users = new HashMap<String, User>();
    private final Map<String, Deployed> composites = new LinkedHashMap<String, Deployed>();
    private final List<CompositeInstance> instances = new ArrayList<CompositeInstance>();
    private final Map<String, TaskRecord> tasks = new LinkedHashMap<String, TaskRecord>();
    private final List<AttributeLabel> labels = new ArrayList<AttributeLabel>();
    private final List<PayloadMappingType> mappings = new ArrayList<PayloadMappingType>();
    private final Map<String, List<TaskDisplayInfoType>> displayInfo = new HashMap<String, List<TaskDisplayInfoType>>();
    private final Map<String, UserViewDetail> views = new LinkedHashMap<String, UserViewDetail>();
    private int taskNumber = 200000;
    private int labelNumber;
    private int viewNumber;
    private final ScheduledExecutorService callbacks = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "engine-callbacks");
        thread.setDaemon(true);
        return thread;
    });

    private static final class User {
        String manager;
        List<String> groups;
    }

    private static final class HumanTask {
        String name;
        String namespace;
        String title;
        String[] users;
        String[] groups;
        String key;
    }

    private static final class Deployed {
        Composite composite;
        String callback;
        final Map<String, List<String>> operations = new HashMap<String, List<String>>();
        final Map<String, String> payloads = new HashMap<String, String>();
        final List<HumanTask> humanTasks = new ArrayList<HumanTask>();
    }

    private static final class TaskRecord {
        Task task;
        HumanTask humanTask;
        Deployed deployed;
        String conversationId;
        /** Who held the task before it moved on. */
        final List<IdentityType> previous = new ArrayList<IdentityType>();
        /** The earlier steps of the task; the task itself is the current one. */
        final List<TaskType> steps = new ArrayList<TaskType>();
    }

    private static final class Context implements IWorkflowContext {
        final String user;
        final boolean admin;
        boolean destroyed;

        Context(String user, boolean admin) {
            this.user = user;
            this.admin = admin;
        }

        public String getUser() {
            return user;
        }
    }

    public static Engine get() {
        return ENGINE;
    }

    private Engine() {
        try (InputStream in = Engine.class.getResourceAsStream("/soa-engine.xml")) {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in).getDocumentElement();
            adminUser = root.getAttribute("admin");
            adminPassword = root.getAttribute("password");
            callbackDelay = Long.parseLong(root.getAttribute("callbackDelay"));
            for (Element element : children(root, "user")) {
                User user = new User();
                user.manager = element.getAttribute("manager");
                user.groups = Arrays.asList(list(element, "groups"));
                users.put(element.getAttribute("name"), user);
            }
            for (Element element : children(root, "composite")) {
                deploy(element);
            }
        } catch (Exception e) {
            throw new IllegalStateException("The engine descriptor soa-engine.xml cannot be read", e);
        }
    }

    private void deploy(Element element) {
        Deployed deployed = new Deployed();
        CompositeDN dn = new CompositeDN(element.getAttribute("dn"));
        List<Property> properties = new ArrayList<Property>();
        for (Element property : children(element, "property")) {
            properties.add(new Property(property.getAttribute("name"), property.getAttribute("value")));
        }
        Map<String, Service> services = new HashMap<String, Service>();
        for (Element service : children(element, "service")) {
            String name = service.getAttribute("name");
            services.put(name, new Service(dn, name));
            deployed.operations.put(name, Arrays.asList(list(service, "operations")));
            deployed.payloads.put(name, service.getAttribute("payload"));
        }
        for (Element workflow : children(element, "workflow")) {
            HumanTask humanTask = new HumanTask();
            humanTask.name = workflow.getAttribute("name");
            humanTask.namespace = workflow.getAttribute("namespace");
            humanTask.title = workflow.getAttribute("title");
            humanTask.users = list(workflow, "users");
            humanTask.groups = list(workflow, "groups");
            humanTask.key = workflow.getAttribute("key");
            deployed.humanTasks.add(humanTask);
        }
        deployed.callback = element.hasAttribute("callback") ? element.getAttribute("callback") : null;
        deployed.composite = new Composite(dn, element.getAttribute("partition"), element.getAttribute("deployed"),
                properties, services);
        composites.put(dn.getStringDN(), deployed);
    }

    private static List<Element> children(Element parent, String name) {
        List<Element> elements = new ArrayList<Element>();
        NodeList nodes = parent.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            elements.add((Element) nodes.item(i));
        }
        return elements;
    }

    private static String[] list(Element element, String attribute) {
        String value = element.getAttribute(attribute).trim();
        return value.isEmpty() ? new String[0] : value.split("\\s*,\\s*");
    }

    // ----- composite facade -----

    public boolean isAdmin(String user, String password) {
        return adminUser.equals(user) && adminPassword.equals(password);
    }

    public synchronized Composite getComposite(String dn) {
        Deployed deployed = composites.get(dn);
        return deployed == null ? null : deployed.composite;
    }

    public synchronized List<CompositeDN> listComposites() {
        List<CompositeDN> dns = new ArrayList<CompositeDN>();
        for (Deployed deployed : composites.values()) {
            dns.add(deployed.composite.getCompositeDN());
        }
        return dns;
    }

    public synchronized List<Composite> getComposites() {
        List<Composite> list = new ArrayList<Composite>();
        for (Deployed deployed : composites.values()) {
            list.add(deployed.composite);
        }
        return list;
    }

    /**
     * The human tasks are the components of engine type "workflow"; a null DN means every composite.
     */
    public synchronized List<Component> getComponents(String engineType, String dn) {
        List<Component> components = new ArrayList<Component>();
        for (Deployed deployed : composites.values()) {
            CompositeDN compositeDN = deployed.composite.getCompositeDN();
            if ("workflow".equals(engineType) && (dn == null || dn.equals(compositeDN.getStringDN()))) {
                for (HumanTask humanTask : deployed.humanTasks) {
                    components.add(new Component(humanTask.name, compositeDN));
                }
            }
        }
        return components;
    }

    public synchronized List<CompositeInstance> getCompositeInstances(String conversationId) {
        List<CompositeInstance> list = new ArrayList<CompositeInstance>();
        for (CompositeInstance instance : instances) {
            if (instance.getConversationId().equals(conversationId)) {
                list.add(instance);
            }
        }
        return list;
    }

    /**
     * Starts an instance under the message's conversation id, with one assigned task per human task
     * of the composite.
     */
    public synchronized void post(CompositeDN dn, String serviceName, String operation, NormalizedMessage message)
            throws WorkflowException {
        Deployed deployed = composites.get(dn.getStringDN());
        if (!deployed.operations.get(serviceName).contains(operation)) {
            throw new WorkflowException("Service " + serviceName + " of " + dn + " has no operation " + operation);
        }
        Object payload = message.getPayload().get(deployed.payloads.get(serviceName));
        if (!(payload instanceof Element)) {
            throw new WorkflowException("The message has no payload " + deployed.payloads.get(serviceName));
        }
        String conversationId = (String) message.getProperties().get("tracking.conversationId");
        instances.add(new CompositeInstance(conversationId));
        for (HumanTask humanTask : deployed.humanTasks) {
            String id = UUID.randomUUID().toString();
            SystemAttributesType attributes = new SystemAttributesType(id, id, ++taskNumber);
            attributes.setState("ASSIGNED");
            attributes.setAssignedDate(Calendar.getInstance());
            assign(attributes, humanTask.users, humanTask.groups);
            NodeList keys = ((Element) payload).getElementsByTagNameNS("*", humanTask.key);
            String key = keys.getLength() == 0 ? null : keys.item(0).getTextContent().trim();
            TaskRecord record = new TaskRecord();
            record.task = new Task(humanTask.title.replace("{key}", String.valueOf(key)),
                    dn + "/" + humanTask.name, key, attributes, (Element) payload);
            record.humanTask = humanTask;
            record.deployed = deployed;
            record.conversationId = conversationId;
            tasks.put(id, record);
        }
    }

    private static void assign(SystemAttributesType attributes, String[] users, String[] groups) {
        attributes.getAssigneeUsers().clear();
        attributes.getAssigneeGroups().clear();
        for (String user : users) {
            attributes.getAssigneeUsers().add(new IdentityType(user, "user"));
        }
        for (String group : groups) {
            attributes.getAssigneeGroups().add(new IdentityType(group, "group"));
        }
    }

    /**
     * Ends a running instance; its pending tasks are withdrawn.
     */
    public synchronized void abort(CompositeInstance instance) throws WorkflowException {
        if (instance.getState() != 0) {
            throw new WorkflowException("Instance " + instance.getConversationId() + " is " + instance.getStatus());
        }
        instance.setState(2);
        for (TaskRecord record : tasks.values()) {
            if (record.conversationId.equals(instance.getConversationId()) && isPending(record)) {
                record.task.getSystemAttributes().setState("WITHDRAWN");
            }
        }
    }

    // ----- IWorkflowServiceClient -----

    public ITaskQueryService getTaskQueryService() {
        return this;
    }

    public ITaskService getTaskService() {
        return this;
    }

    public ITaskMetadataService getTaskMetadataService() {
        return this;
    }

    public IRuntimeConfigService getRuntimeConfigService() {
        return this;
    }

    public IUserMetadataService getUserMetadataService() {
        return this;
    }

    // ----- ITaskQueryService -----

    public IWorkflowContext authenticate(String user, String password, String realm, String onBehalfOfUser)
            throws WorkflowException {
        // Only the admin's name and password pass here, and the realm is ignored, unlike the real
        // query service, which authenticates any user of its identity store.
        if (!isAdmin(user, password)) {
            throw new WorkflowException("Authentication failed for " + user);
        }
        Context admin = new Context(user, true);
        return onBehalfOfUser == null ? admin : authenticateOnBehalfOf(admin, onBehalfOfUser);
    }

    public IWorkflowContext authenticate(String user, char[] password, String realm) throws WorkflowException {
        return authenticate(user, password == null ? null : new String(password), realm, null);
    }

    public IWorkflowContext authenticateOnBehalfOf(IWorkflowContext adminContext, String user)
            throws WorkflowException {
        if (!live(adminContext).admin) {
            throw new WorkflowException(adminContext.getUser() + " may not act on behalf of others");
        }
        if (!users.containsKey(user)) {
            throw new WorkflowException("Unknown user " + user);
        }
        return new Context(user, false);
    }

    public void destroyWorkflowContext(IWorkflowContext ctx) throws WorkflowException {
        if (ctx != null) {
            live(ctx).destroyed = true;
        }
    }

    private static Context live(IWorkflowContext ctx) throws WorkflowException {
        if (ctx == null || ((Context) ctx).destroyed) {
            throw new WorkflowException("No valid workflow context");
        }
        return (Context) ctx;
    }

    /**
     * Keywords, ordering, display and optional-info columns and the startRow/endRow window are all
     * ignored here. Every visible match is returned in the order its task was created, whereas the
     * real query service applies each of these arguments.
     */
    public synchronized List<Task> queryTasks(IWorkflowContext ctx, List displayColumns, List optionalInfo,
            AssignmentFilter filter, String keywords, Predicate predicate, List ordering, int startRow, int endRow)
            throws WorkflowException {
        String user = live(ctx).user;
        List<Task> result = new ArrayList<Task>();
        for (TaskRecord record : tasks.values()) {
            if (visible(user, filter, record) && (predicate == null || predicate.matches(column -> value(record, column)))) {
                result.add(record.task);
            }
        }
        return result;
    }

    public int countTasks(IWorkflowContext ctx, AssignmentFilter filter, String keywords, Predicate predicate)
            throws WorkflowException {
        // Keywords are ignored here as well, so the count is the number of tasks that queryTasks
        // would return for the same filter and predicate.
        return queryTasks(ctx, null, null, filter, keywords, predicate, null, 0, 0).size();
    }

    private boolean visible(String user, AssignmentFilter filter, TaskRecord record) {
        SystemAttributesType attributes = record.task.getSystemAttributes();
        switch (filter) {
        case ALL:
            return true;
        case MY_AND_GROUP:
            return holds(user, attributes.getAssigneeUsers()) || holds(user, attributes.getAssigneeGroups());
        case REPORTEES:
            for (IdentityType assignee : attributes.getAssigneeUsers()) {
                User holder = users.get(assignee.getId());
                if (holder != null && user.equals(holder.manager)) {
                    return true;
                }
            }
            return false;
        // Any filter other than ALL, MY_AND_GROUP and REPORTEES falls to this branch and selects
        // the tasks the user held before. The real service gives each filter value its own
        // meaning.
        default:
            return holds(user, record.previous);
        }
    }

    /**
     * True when one of the identities is the user or one of the user's groups.
     */
    private boolean holds(String user, List<IdentityType> identities) {
        User known = users.get(user);
        for (IdentityType identity : identities) {
            if ("user".equals(identity.getType()) ? identity.getId().equals(user)
                    : known != null && known.groups.contains(identity.getId())) {
                return true;
            }
        }
        return false;
    }

    private static String value(TaskRecord record, String column) {
        // Predicates can test only these five columns in this stub. Any other column reads as
        // null, so a condition on it matches differently than on the real service, which evaluates
        // the full set of task columns.
        switch (column) {
        case "identificationKey":
            return record.task.getIdentificationKey();
        case "state":
            return record.task.getSystemAttributes().getState();
        case "taskDefinitionName":
            return record.humanTask.name;
        case "taskNamespace":
            return record.humanTask.namespace;
        case "title":
            return record.task.getTitle();
        default:
            return null;
        }
    }

    public synchronized Task getTaskDetailsById(IWorkflowContext ctx, String taskId) throws WorkflowException {
        live(ctx);
        TaskRecord record = tasks.get(taskId);
        return record == null ? null : record.task;
    }

    public synchronized Task getTaskDetailsByNumber(IWorkflowContext ctx, int number) throws WorkflowException {
        live(ctx);
        for (TaskRecord record : tasks.values()) {
            if (record.task.getSystemAttributes().getTaskNumber() == number) {
                return record.task;
            }
        }
        return null;
    }

    /**
     * One record per step: the earlier assignments, then the task as it is now.
     */
    public synchronized TaskSequence getTaskSequence(IWorkflowContext ctx, String taskId, List displayColumns,
            List sequenceTypes, List builderContext, boolean rootTaskSequence) throws WorkflowException {
        // The display columns, sequence types, builder context and root flag are all ignored here,
        // and the sequence is always the recorded steps followed by the current task.
        live(ctx);
        TaskRecord record = record(taskId);
        List<TaskSequenceRecord> children = new ArrayList<TaskSequenceRecord>();
        for (TaskType step : record.steps) {
            children.add(new TaskSequenceRecord(step));
        }
        children.add(new TaskSequenceRecord(record.task));
        return new TaskSequence(children);
    }

    private TaskRecord record(String taskId) throws WorkflowException {
        TaskRecord record = tasks.get(taskId);
        if (record == null) {
            throw new WorkflowException("No task " + taskId);
        }
        return record;
    }

    private static boolean isPending(TaskRecord record) {
        return PENDING.contains(record.task.getSystemAttributes().getState());
    }

    /**
     * The task as the engine can still act on it.
     */
    private TaskRecord pending(String taskId) throws WorkflowException, StaleObjectException {
        TaskRecord record = record(taskId);
        if (!isPending(record)) {
            throw new StaleObjectException("Task " + record.task.getSystemAttributes().getTaskNumber() + " is "
                    + record.task.getSystemAttributes().getState());
        }
        return record;
    }

    // ----- ITaskService -----

    /**
     * The admin may act on any task, another user only on a task assigned to them or their group.
     */
    public synchronized void updateTaskOutcome(IWorkflowContext ctx, String taskId, String outcome)
            throws StaleObjectException, WorkflowException {
        Context context = live(ctx);
        TaskRecord record = pending(taskId);
        SystemAttributesType attributes = record.task.getSystemAttributes();
        if (!context.admin && !holds(context.user, attributes.getAssigneeUsers())
                && !holds(context.user, attributes.getAssigneeGroups())) {
            throw new WorkflowException(context.user + " is not assigned task " + attributes.getTaskNumber());
        }
        attributes.getApprovers().add(new IdentityType(context.user, "user"));
        record.previous.add(new IdentityType(context.user, "user"));
        end(record, "COMPLETED", outcome);
    }

    public synchronized void withdrawTask(IWorkflowContext ctx, String taskId)
            throws StaleObjectException, WorkflowException {
        live(ctx);
        end(pending(taskId), "WITHDRAWN", null);
    }

    public synchronized void withdrawTasks(IWorkflowContext ctx, List taskIds)
            throws StaleObjectException, WorkflowException {
        for (Object taskId : taskIds) {
            withdrawTask(ctx, (String) taskId);
        }
    }

    /**
     * Each task keeps its earlier assignment as a step, and its holders as previous holders.
     */
    public synchronized void reassignTasks(IWorkflowContext ctx, List taskIds, List assignees)
            throws StaleObjectException, WorkflowException {
        live(ctx);
        List<String> newUsers = new ArrayList<String>();
        List<String> newGroups = new ArrayList<String>();
        for (Object assignee : assignees) {
            IdentityType identity = (IdentityType) assignee;
            if ("user".equals(identity.getType()) && !users.containsKey(identity.getId())) {
                throw new WorkflowException("Unknown user " + identity.getId());
            }
            ("user".equals(identity.getType()) ? newUsers : newGroups).add(identity.getId());
        }
        for (Object taskId : taskIds) {
            TaskRecord record = pending((String) taskId);
            SystemAttributesType attributes = record.task.getSystemAttributes();
            record.steps.add(copy(record.task));
            record.previous.addAll(attributes.getAssigneeUsers());
            record.previous.addAll(attributes.getAssigneeGroups());
            assign(attributes, newUsers.toArray(new String[0]), newGroups.toArray(new String[0]));
            attributes.setAssignedDate(Calendar.getInstance());
        }
    }

    private static TaskType copy(Task task) {
        SystemAttributesType attributes = task.getSystemAttributes();
        SystemAttributesType copy = new SystemAttributesType(attributes.getTaskId(), attributes.getRootTaskId(),
                attributes.getTaskNumber());
        copy.setState(attributes.getState());
        copy.setOutcome(attributes.getOutcome());
        copy.setAssignedDate(attributes.getAssignedDate());
        copy.getAssigneeUsers().addAll(attributes.getAssigneeUsers());
        copy.getAssigneeGroups().addAll(attributes.getAssigneeGroups());
        copy.getApprovers().addAll(attributes.getApprovers());
        return new TaskType(task.getTitle(), task.getTaskDefinitionId(), task.getIdentificationKey(), copy);
    }

    /**
     * Ends the task. When its instance has no pending task left, the instance completes and the
     * composite's callback endpoint, if it names one, is called on another thread once this call
     * has returned, as the web-service host would.
     */
    private void end(TaskRecord record, String state, String outcome) {
        SystemAttributesType attributes = record.task.getSystemAttributes();
        record.previous.addAll(attributes.getAssigneeUsers());
        record.previous.addAll(attributes.getAssigneeGroups());
        attributes.setState(state);
        attributes.setOutcome(outcome);
        for (TaskRecord other : tasks.values()) {
            if (other.conversationId.equals(record.conversationId) && isPending(other)) {
                return;
            }
        }
        for (CompositeInstance instance : getCompositeInstances(record.conversationId)) {
            if (instance.getState() == 0) {
                instance.setState(1);
            }
        }
        String endpoint = record.deployed.callback;
        if (endpoint != null) {
            String result = outcome != null ? outcome : state;
            callbacks.schedule(() -> callback(endpoint, record.conversationId, result), callbackDelay,
                    TimeUnit.MILLISECONDS);
        }
    }

    private static void callback(String endpoint, String conversationId, String outcome) {
        try {
            // The callback is made inside this JVM: the named class is built with its no-argument
            // constructor and its callback method is invoked reflectively. This is unlike the real
            // host, which calls the endpoint as a web service. A failure here is only logged, and
            // the task stays ended.
            Object service = Class.forName(endpoint).getDeclaredConstructor().newInstance();
            service.getClass().getMethod("callback", String.class, String.class).invoke(service, conversationId, outcome);
        } catch (Exception e) {
            LOGGER.log(Level.WARNING, "Callback " + endpoint + " of instance " + conversationId + " failed", e);
        }
    }

    // ----- ITaskMetadataService -----

    public synchronized List<TaskMetadata> listTaskMetadata(IWorkflowContext ctx, String taskName,
            String sortColumn, String sortOrder) throws WorkflowException {
        // The sort column and sort order are ignored here, so matches come back in deployment
        // order and then in the order of the composite's human tasks.
        live(ctx);
        List<TaskMetadata> list = new ArrayList<TaskMetadata>();
        for (Deployed deployed : composites.values()) {
            CompositeDN dn = deployed.composite.getCompositeDN();
            for (HumanTask humanTask : deployed.humanTasks) {
                if (humanTask.name.equals(taskName)) {
                    list.add(new TaskMetadata(dn + "/" + humanTask.name, dn.getDomainName(), humanTask.name,
                            dn.getRevision()));
                }
            }
        }
        return list;
    }

    public synchronized TaskDefinition getTaskDefinitionById(IWorkflowContext ctx, String taskDefinitionId)
            throws WorkflowException {
        live(ctx);
        for (Deployed deployed : composites.values()) {
            for (HumanTask humanTask : deployed.humanTasks) {
                if ((deployed.composite.getCompositeDN() + "/" + humanTask.name).equals(taskDefinitionId)) {
                    return new TaskDefinition(humanTask.namespace);
                }
            }
        }
        throw new WorkflowException("No task definition " + taskDefinitionId);
    }

    public List<TaskAttribute> getTaskAttributes(IWorkflowContext ctx) throws WorkflowException {
        live(ctx);
        List<TaskAttribute> attributes = new ArrayList<TaskAttribute>();
        // A fixed list of ten columns is returned whatever is deployed, unlike the real metadata
        // service, which reports the attribute set of its own server.
        for (String column : ATTRIBUTE_COLUMNS) {
            attributes.add(new TaskAttribute(column));
        }
        return attributes;
    }

    // ----- IRuntimeConfigService -----

    public synchronized AttributeLabelUsageList getAttributeLabelUsages(IWorkflowContext ctx, String attributeType)
            throws WorkflowException {
        live(ctx);
        AttributeLabelUsageList list = new AttributeLabelUsageList();
        for (AttributeLabel label : labels) {
            if (attributeType.equals(label.getDataType())) {
                LabelUsages usages = new LabelUsages(label);
                for (PayloadMappingType mapping : mappings) {
                    if (mapping.getLabel().getId().equals(label.getId())) {
                        usages.getUsage().add(new LabelUsageType(mapping.getWorkflowId(), mapping.getPayloadAttribute()));
                    }
                }
                list.getAttributeLabelUsages().add(usages);
            }
        }
        return list;
    }

    public synchronized AttributeLabel createAttributeLabel(IWorkflowContext ctx, AttributeLabel label)
            throws WorkflowException {
        live(ctx);
        for (AttributeLabel existing : labels) {
            if (existing.getLabelName().equals(label.getLabelName())) {
                throw new WorkflowException("Attribute label " + label.getLabelName() + " exists");
            }
        }
        label.setId("label-" + ++labelNumber);
        label.setActive(true);
        label.setCreatedDate(Calendar.getInstance());
        labels.add(label);
        return label;
    }

    public synchronized void createPayloadMapping(IWorkflowContext ctx, PayloadMapping mapping)
            throws WorkflowException {
        live(ctx);
        for (AttributeLabel label : labels) {
            if (label.getId().equals(mapping.getLabel().getId())) {
                mappings.add(mapping);
                return;
            }
        }
        throw new WorkflowException("No attribute label " + mapping.getLabel().getLabelName());
    }

    public synchronized PayloadMappingList getWorkflowPayloadMappings(IWorkflowContext ctx, String workflowId)
            throws WorkflowException {
        live(ctx);
        PayloadMappingList list = new PayloadMappingList();
        for (PayloadMappingType mapping : mappings) {
            if (mapping.getWorkflowId().equals(workflowId)) {
                list.getPayloadMapping().add(mapping);
            }
        }
        return list;
    }

    public synchronized void deletePayloadMapping(IWorkflowContext ctx, PayloadMappingType mapping)
            throws WorkflowException {
        live(ctx);
        if (!mappings.remove(mapping)) {
            throw new WorkflowException("No such payload mapping of " + mapping.getWorkflowId());
        }
    }

    public synchronized List<TaskDisplayInfoType> getTaskDisplayInfo(IWorkflowContext ctx, String namespace,
            String version, String partition, String applicationName) throws WorkflowException {
        live(ctx);
        // The application name is ignored here. Display info is filed only under namespace,
        // version and partition, so two applications sharing those three values read and overwrite
        // the same list.
        return displayInfo.getOrDefault(namespace + "|" + version + "|" + partition, new ArrayList<TaskDisplayInfoType>());
    }

    public synchronized void setTaskDisplayInfo(IWorkflowContext ctx, String namespace, String version,
            String partition, List<TaskDisplayInfoType> info) throws WorkflowException {
        live(ctx);
        displayInfo.put(namespace + "|" + version + "|" + partition, new ArrayList<TaskDisplayInfoType>(info));
    }

    // ----- IUserMetadataService -----

    public synchronized UserViewList getStandardTaskViewList(IWorkflowContext ctx) throws WorkflowException {
        live(ctx);
        UserViewList list = new UserViewList();
        list.getView().addAll(views.values());
        return list;
    }

    public synchronized UserViewDetail getUserTaskViewDetails(IWorkflowContext ctx, String viewId)
            throws WorkflowException {
        live(ctx);
        UserViewDetail view = views.get(viewId);
        if (view == null) {
            throw new WorkflowException("No task view " + viewId);
        }
        return view;
    }

    public synchronized void updateUserTaskView(IWorkflowContext ctx, UserViewDetail view) throws WorkflowException {
        getUserTaskViewDetails(ctx, view.getId());
        views.put(view.getId(), view);
    }

    public synchronized void createUserTaskView(IWorkflowContext ctx, UserViewDetail view) throws WorkflowException {
        live(ctx);
        for (UserViewDetail existing : views.values()) {
            if (existing.getName().equalsIgnoreCase(view.getName())) {
                throw new WorkflowException("Task view " + view.getName() + " exists");
            }
        }
        view.setId("view-" + ++viewNumber);
        views.put(view.getId(), view);
    }
}
