/*
 * Keeps the standard task views named in viewNames in step with the human-task namespaces deployed
 * on the workflow server. updateViewDetails authenticates an admin context and finds the given
 * composite. It collects that composite's task namespaces through
 * getHumanTaskNameSpaceListByCompositeDN. It then either merges them into the namespace predicate
 * of the matching stored view, or creates the view from all deployed namespaces minus the unwanted
 * ones. buildUserView, buildPredicates, fetchAllAttributeColumnNames and defineTaskViewColumns
 * assemble a new view, and both public methods swap the run-as subject and destroy their admin
 * context in finally blocks.
 */
package oracle.iam.platform.workflowservice.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;

import javax.security.auth.Subject;

import oracle.bpel.services.workflow.WorkflowException;
import oracle.bpel.services.workflow.client.IWorkflowServiceClient;
import oracle.bpel.services.workflow.common.model.PrincipleRefType;
import oracle.bpel.services.workflow.metadata.ITaskMetadataService;
import oracle.bpel.services.workflow.metadata.taskattributes.model.TaskAttribute;
import oracle.bpel.services.workflow.metadata.taskdefinition.model.TaskDefinition;
import oracle.bpel.services.workflow.query.ITaskQueryService;
import oracle.bpel.services.workflow.query.model.ClauseType;
import oracle.bpel.services.workflow.query.model.PredicateType;
import oracle.bpel.services.workflow.query.model.TaskPredicateType;
import oracle.bpel.services.workflow.query.model.ValueListType;
import oracle.bpel.services.workflow.repos.Column;
import oracle.bpel.services.workflow.repos.Predicate;
import oracle.bpel.services.workflow.user.IUserMetadataService;
import oracle.bpel.services.workflow.user.model.ColumnListType;
import oracle.bpel.services.workflow.user.model.ColumnType;
import oracle.bpel.services.workflow.user.model.ObjectFactory;
import oracle.bpel.services.workflow.user.model.UserViewDetail;
import oracle.bpel.services.workflow.user.model.UserViewList;
import oracle.bpel.services.workflow.user.model.ViewSummaryType;
import oracle.bpel.services.workflow.verification.IWorkflowContext;
import oracle.iam.platform.workflowservice.__;
import oracle.iam.platform.workflowservice.exception.IAMWorkflowException;
import oracle.iam.platform.workflowservice.resources.LRB;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.soa.management.facade.Component;
import oracle.soa.management.facade.Composite;
import oracle.soa.management.facade.Locator;
import oracle.soa.management.facade.LocatorFactory;
import oracle.soa.management.util.ComponentFilter;

/**
 * Stateless holder of static helpers; every per-view setting lives in the two maps below, keyed by
 * the entries of viewNames, and neither map is changed after the static initializer.
 */
public final class TaskViewUtil {
    /**
     * updateViewDetails loops over each name here, so a name added to this array also needs an
     * entry in both maps below.
     */
    private static final String[] viewNames = {"PENDING_APPROVALS_VIEW"};
    /**
     * Columns wanted in a newly created view, kept in list order; defineTaskViewColumns drops any
     * that the server's task attributes lack.
     */
    private static final Map<String,List<String>> mapColumnsByView = new HashMap<String,List<String>>();
    /**
     * Namespaces stripped from the list of all deployed namespaces before a view is seeded; they
     * can still enter the view when the composite being processed declares them.
     */
    private static final Map<String,List<String>> mapUnwantedTaskNameSpacesByView;

    static {
        // PENDING APPROVALS
        List<String> lstColumns = new ArrayList<String>(7);
        // defineTaskViewColumns walks this list in order, so the insertion order here is the
        // column order of a new view.
        lstColumns.add("title");
        lstColumns.add("taskNumber");
        lstColumns.add("priority");
        lstColumns.add("assignees");
        lstColumns.add("state");
        lstColumns.add("createdDate");
        lstColumns.add("expirationDate");
        mapColumnsByView.put(viewNames[0], lstColumns);

        mapUnwantedTaskNameSpacesByView = new HashMap<String, List<String>>();
        //Pending Approvals
        List<String> lstTaskNameSpaces = new ArrayList<String>(2);
        lstTaskNameSpaces.add("http://xmlns.oracle.com/mywork/CertificationAssignment/CertificationTask");
        lstTaskNameSpaces.add("http://xmlns.oracle.com/DefaultProvisioningComposite/DisconnectedProvisioning/ManualProvisioningTask");
        mapUnwantedTaskNameSpacesByView.put(viewNames[0], lstTaskNameSpaces);
    }

    /**
     * Assembles an unsaved STANDARD_VIEW owned by the admin user, with the predicate from
     * buildPredicates and only those required columns that exist as task attribute columns;
     * adminCtx must still be authenticated, and the caller destroys it.
     */
    private static UserViewDetail buildUserView(String viewName, List<String> requiredColumns, List<String> namespaceNames,
                                                IWorkflowContext adminCtx, ITaskMetadataService taskMetadataService) throws Exception {
        UserViewDetail userViewDetail = null;
        //build the user view
        userViewDetail = new ObjectFactory().createUserViewDetail();
        userViewDetail.setName(viewName);
        userViewDetail.setDescription(viewName);
        userViewDetail.setViewType("STANDARD_VIEW");
        //set owner
        PrincipleRefType principleRefType = new oracle.bpel.services.workflow.common.model.ObjectFactory().createPrincipleRefType();
        principleRefType.setName(adminCtx.getUser());
        principleRefType.setRealm("jazn.com");
        userViewDetail.setOwner(principleRefType);

        //Set the predicates
        userViewDetail.setViewPredicate(TaskViewUtil.buildPredicates(namespaceNames));

        //Fetch all the columns defined on Task Attribute
        List<String> existingColumns = TaskViewUtil.fetchAllAttributeColumnNames(taskMetadataService, adminCtx);

        //build the column set by looping through array of column list
        userViewDetail.setViewColumns(TaskViewUtil.defineTaskViewColumns(existingColumns, requiredColumns));

        return userViewDetail;
    }


    /**
     * Adds the human-task namespaces of the named composite to each standard view, creating the
     * view if no stored view has its name; returns early without changes when the composite has no
     * human tasks or the domain has none at all.
     */
    public static void updateViewDetails(WorkflowDefinition workflowDefinition) throws IAMWorkflowException {

        IWorkflowContext adminCtx = null;
        ITaskQueryService querySvc = null;
        Locator locator = null;


        __.LOGGER.log(Level.FINER, "Getting run as subject");
        // Captured before the try so the outermost finally can restore it on every exit path,
        // including the early returns.
        Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

        try {

            Hashtable<String, String> jndiProps = BPELEnvUtil.getBPELEnvironment();
            IWorkflowServiceClient workflowServiceClient = BPELEnvUtil.getWFSClient(BPELEnvUtil.getBPELEnvironment());
            querySvc = workflowServiceClient.getTaskQueryService();

            // A missing credentials property makes toCharArray throw NullPointerException, which
            // the generic catch below wraps.
            adminCtx = querySvc.authenticate(jndiProps.get("java.naming.security.principal"),
                    jndiProps.get("java.naming.security.credentials").toCharArray(),
                    "jazn.com");

            Composite composite = null;

            locator = LocatorFactory.createLocator(jndiProps);

            // look up the component in the domain
            composite = locator.lookupComposite(workflowDefinition.getName());

            // The IAMWorkflowException thrown here passes through the matching catch unchanged,
            // and the finally block still releases the context and the subject.
            if (composite == null) {
                __.LOGGER.log(Level.SEVERE, "IAM-2010043", workflowDefinition.getName());
                Serializable params[] = {workflowDefinition.getName()};
                throw new IAMWorkflowException("IAM-2010043", LRB.DEFAULT.getString("IAM-2010043", params), params);
            }
            locator.close();
            // Filtering by this composite's DN limits the list to its own workflow components, one
            // namespace per component.
            List<String> nameSpacesByCompositeList =
                    getHumanTaskNameSpaceListByCompositeDN(composite.getCompositeDN().getStringDN());

            // A composite without human tasks is only logged; no view is read or written, and the
            // finally block still runs.
            if (nameSpacesByCompositeList == null || nameSpacesByCompositeList.size() == 0) {
                __.LOGGER.log(Level.WARNING, "IAM-2010050", workflowDefinition.getName());
                return;
            }

            IUserMetadataService userMetadataService = workflowServiceClient.getUserMetadataService();
            ITaskMetadataService taskMetadataService = workflowServiceClient.getTaskMetadataService();

            // Holds only view summaries; the full detail of each is fetched inside the scan below.
            UserViewList userViewList = userMetadataService.getStandardTaskViewList(adminCtx);
            List userViewDetailLst = userViewList.getView();

            List<String> viewHumanTaskNameSpaceLst = null;

            for (String viewName : viewNames) {
                // A null DN means no composite filter, so this lists the namespaces of every
                // workflow component in the domain; a null or empty result ends the whole method.
                List<String> allHumanTaskNameSpaceLst = getHumanTaskNameSpaceListByCompositeDN(null);

                if (allHumanTaskNameSpaceLst == null || allHumanTaskNameSpaceLst.size() == 0) {
                    return;
                }
                // Every name in viewNames needs an entry in this map, or this loop throws
                // NullPointerException. Every occurrence is dropped, also a namespace listed by
                // two components.
                for (String viewNameSpaceToBeRemoved : mapUnwantedTaskNameSpacesByView.get(viewName)) {
                    allHumanTaskNameSpaceLst.removeAll(Collections.singleton(viewNameSpaceToBeRemoved));
                }

                UserViewDetail view = null;
                // Linear scan that fetches the details of each stored view, one server call per
                // entry, until one matches viewName ignoring case.
                int n = userViewDetailLst.size();
                for (int i = 0; i < n; i++) {
                    view = null;
                    ViewSummaryType viewSummary = (ViewSummaryType) userViewDetailLst.get(i);
                    view = userMetadataService.getUserTaskViewDetails(adminCtx, viewSummary.getId());
                    //compare to human readable view name
                    if (view.getName().equalsIgnoreCase(viewName)) {
                        __.LOGGER.log(Level.FINER, LRB.DEFAULT.getString("IAM-2010053", new Object[]{viewName}));
                        TaskPredicateType finalPredicateType = view.getViewPredicate();
                        // A matching view with no predicate is left as it is but still counts as
                        // found, so no new view is created.
                        if (finalPredicateType.getPredicate() != null) {
                            List namespaceClauseList = finalPredicateType.getPredicate().getClause();

                            if (namespaceClauseList != null && namespaceClauseList.size() != 0) {

                                ClauseType nameSpaceClause = null;
                                // Only the first clause is read; buildPredicates passes the
                                // namespace predicate as the first operand, and a first clause on
                                // another column yields an empty list, handled as no namespace
                                // filter below.
                                nameSpaceClause = (ClauseType) namespaceClauseList.get(0);
                                viewHumanTaskNameSpaceLst = readNameSpaceClause(nameSpaceClause);
                            }
                            // An empty namespace filter is replaced by all deployed namespaces
                            // minus the unwanted ones before the composite's namespaces are merged
                            // in.
                            if (viewHumanTaskNameSpaceLst == null || viewHumanTaskNameSpaceLst.size() == 0) {
                                viewHumanTaskNameSpaceLst = new ArrayList<String>();
                                viewHumanTaskNameSpaceLst.addAll(allHumanTaskNameSpaceLst);
                            }
                            // updateHumanTaskList appends only the missing namespaces; e.g. view
                            // [A,B] with composite [B,C] becomes [A,B,C] and is written back,
                            // while composite [A] changes nothing and no update is sent.
                            if (updateHumanTaskList(viewHumanTaskNameSpaceLst, nameSpacesByCompositeList)) {//we have an updation
                                // The stored predicate is built again as the view was created:
                                // the task namespace in the given list and the state ASSIGNED;
                                // the assignment filter on the TaskPredicateType is left as it was.
                                finalPredicateType.setPredicate(buildPredicates(viewHumanTaskNameSpaceLst).getPredicate());
                                try {
                                    userMetadataService.updateUserTaskView(adminCtx, view);
                                    // Leaves the scan with view still holding the matched name, so
                                    // the creation branch below is skipped.
                                    break;
                                } catch (Exception e) {
                                    Serializable[] params = {viewName};
                                    __.LOGGER.log(Level.SEVERE, "IAM-2010052", params);
                                    __.LOGGER.log(Level.SEVERE, "IAM-2010052", e);
                                    // Raised as an IAMWorkflowException, so the outer catch passes
                                    // it on with this code and the view name as its parameter.
                                    throw new IAMWorkflowException("IAM-2010052", LRB.DEFAULT.getString("IAM-2010052", params), params, e);
                                }
                            }

                        }
                        // A matched view that needed no update also ends the scan.
                        break;
                    }
                }
                // After a scan with no match, view holds the last detail fetched, whose name
                // differs, so it is cleared to take the creation path; with no stored views at all
                // it is already null.
                if (view != null && !view.getName().equalsIgnoreCase(viewName)) {
                    // the view does not exist yet
                    view = null;
                }
                if (view == null) {
                    Serializable[] params = {viewName};
                    __.LOGGER.log(Level.FINER, LRB.DEFAULT.getString("IAM-2010051", params));
                    viewHumanTaskNameSpaceLst = new ArrayList<String>();
                    viewHumanTaskNameSpaceLst.addAll(allHumanTaskNameSpaceLst);
                    // The return value is ignored: a missing view is created whether or not the
                    // composite added anything new.
                    updateHumanTaskList(viewHumanTaskNameSpaceLst, nameSpacesByCompositeList);

                    // mapColumnsByView must hold a list for viewName, because
                    // defineTaskViewColumns iterates it without a null check.
                    UserViewDetail userViewDetail = buildUserView
                            (viewName, mapColumnsByView.get(viewName), viewHumanTaskNameSpaceLst,
                                    adminCtx, taskMetadataService);

                    try {
                        userMetadataService.createUserTaskView(adminCtx, userViewDetail);
                    } catch (Exception e) {
                        params = new Serializable[]{viewName};
                        __.LOGGER.log(Level.SEVERE, LRB.DEFAULT.getString("IAM-2010049", params), e);
                        throw new IAMWorkflowException("IAM-2010049", LRB.DEFAULT.getString("IAM-2010049", params), params, e);
                    }
                }
            }
        } catch (WorkflowException e) {
            // Server-side failures are wrapped with the workflow definition name as their
            // parameter.
            Serializable[] params = {workflowDefinition.getName()};
            __.LOGGER.log(Level.SEVERE, "2010052", params);
            __.LOGGER.log(Level.SEVERE, "2010052", e);
            throw new IAMWorkflowException("2010052", LRB.DEFAULT.getString("IAM-2010052", params), params, e);
        } catch (IAMWorkflowException e) {
            // Already carries its own code, which reaches the caller as it is.
            throw e;
        } catch (Exception e) {
            // Any other unchecked or checked failure, including NullPointerException, is wrapped
            // the same way.
            Serializable[] params = {workflowDefinition.getName()};
            __.LOGGER.log(Level.SEVERE, "2010052", params);
            __.LOGGER.log(Level.SEVERE, "2010052", e);
            throw new IAMWorkflowException("2010052", LRB.DEFAULT.getString("IAM-2010052", params), params, e);
        } finally {
            // Cleanup runs in a fixed order: locator, then admin context, then the run-as subject
            // in a nested finally so it is restored even when destroying the context fails.
            if (locator != null) {
                locator.close();
            }
            try {
                if (adminCtx != null) {
                    querySvc.destroyWorkflowContext(adminCtx);
                    __.LOGGER.log(Level.FINER, "Destroyed the Admin Context");
                }
            } catch (WorkflowException wfe) {
                __.LOGGER.log(Level.SEVERE, wfe.getMessage(), wfe);
                // An exception thrown here replaces any exception already leaving the try block.
                throw new IAMWorkflowException(wfe);
            } finally {
                __.LOGGER.log(Level.FINER, "Restoring run as subject");
                BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
            }
        }
    }

    /**
     * Returns null only for a null clause, an empty list when the clause is not on taskNamespace,
     * otherwise the multi-value list, e.g. values [X,Y] give [X,Y], or else the single value, e.g.
     * value X gives [X].
     */
    private static List<String> readNameSpaceClause(ClauseType criteria) {
        if (criteria == null) {
            return null;
        }
        List<String> viewHumanTaskNameSpaceLst = new ArrayList<String>();
        if ("taskNamespace".equals(criteria.getColumn().getColumnName())) {
            ValueListType valueList = criteria.getValueList();
            if (valueList != null) {
                List taskTypeNamespaces = valueList.getValue();
                for (int k = 0; k < taskTypeNamespaces.size(); k++) {
                    viewHumanTaskNameSpaceLst.add((String) taskTypeNamespaces.get(k));
                }
            } else {
                viewHumanTaskNameSpaceLst.add(criteria.getValue());
            }
        }
        return viewHumanTaskNameSpaceLst;
    }

    /**
     * Joins the namespace filter and the ASSIGNED state filter into one predicate wrapped in a
     * TaskPredicateType with the assignment filter set. New views take the whole result, while
     * updates keep only its getPredicate() part.
     */
    private static TaskPredicateType buildPredicates(List<String> namespaceNames) throws WorkflowException {
        // 1st predicate state = assigned
        Predicate taskStatePredicate =
                new Predicate(Column.getColumn("state"), 0, "ASSIGNED");
        // 2nd predicate task namespace in the given list
        Predicate namespacePredicate =
                new Predicate(Column.getColumn("taskNamespace"), 9, namespaceNames);
        // create final predicate
        Predicate predicate = new Predicate(namespacePredicate, 7, taskStatePredicate);


        TaskPredicateType taskPredicateType =
                new oracle.bpel.services.workflow.query.model.ObjectFactory().createTaskPredicateType();
        //set the assigneespec
        taskPredicateType.setAssignmentFilter("My+Group");
        //set task predicate in task predicate type
        PredicateType predicateType = predicate.getPredicateType();
        taskPredicateType.setPredicate(predicateType);

        return taskPredicateType;

    }

    /**
     * One entry per task attribute in the order the service returns them; duplicates are kept,
     * which is harmless because callers only test membership.
     */
    private static List<String> fetchAllAttributeColumnNames
            (ITaskMetadataService taskMetadataService, IWorkflowContext context) throws Exception {
        List<String> attributeColumnNames = new ArrayList<String>();
        List<TaskAttribute> attributes = taskMetadataService.getTaskAttributes(context);
        for (TaskAttribute attribute : attributes) {
            attributeColumnNames.add(attribute.getAttributeColumn());
        }
        return attributeColumnNames;
    }

    /**
     * Keeps the required columns in their given order, skipping those absent from the available
     * names; e.g. required [title, taskNumber, priority] with no priority attribute gives [title,
     * taskNumber]. A null available list returns null, and requiredViewColumns must not be null.
     */
    private static ColumnListType defineTaskViewColumns
            (List<String> availableAttributeColumnNames, List<String> requiredViewColumns) throws WorkflowException {
        if (availableAttributeColumnNames != null) {
            ColumnListType columnListType = new ObjectFactory().createColumnListType();
            for (String requiredTaskColumn : requiredViewColumns) {
                //only add columns that exist on the task attributes
                if (availableAttributeColumnNames.contains(requiredTaskColumn)) {
                    ColumnType columnType = new ObjectFactory().createColumnType();
                    columnType.setColumnName(requiredTaskColumn);
                    columnListType.getColumn().add(columnType);
                }
            }
            return columnListType;
        }
        return null;
    }

    /**
     * Lists the target namespace of each workflow-engine component, for one composite when
     * compositeDN is non-empty, otherwise across the domain; returns null when no component is
     * found. It opens its own admin context and swaps the run-as subject itself, so each call from
     * updateViewDetails nests a second context inside the caller's.
     */
    public static List<String> getHumanTaskNameSpaceListByCompositeDN(String compositeDN) throws Exception {

        IWorkflowContext adminCtx = null;
        ITaskQueryService querySvc = null;
        Locator locator = null;
        List<String> taskDefinitionNameSpaceList = null;
        __.LOGGER.log(Level.FINER, "Getting run as subject");
        Subject oimEjbRunAsSubject = BPELEnvUtil.getOIMEJBRunAsSubject();

        try {

            Hashtable<String, String> jndiProps = BPELEnvUtil.getBPELEnvironment();
            IWorkflowServiceClient workflowServiceClient = BPELEnvUtil.getWFSClient(BPELEnvUtil.getBPELEnvironment());
            querySvc = workflowServiceClient.getTaskQueryService();

            adminCtx = querySvc.authenticate
                    (jndiProps.get("java.naming.security.principal"),
                            jndiProps.get("java.naming.security.credentials").toCharArray(),
                            "jazn.com");
            locator = LocatorFactory.createLocator(jndiProps);

            ComponentFilter compfilter = new ComponentFilter();
            compfilter.setEngineType("workflow");
            // Null and the empty string both mean no composite filter.
            if (compositeDN != null && !"".equals(compositeDN)) {
                compfilter.setCompositeDN(compositeDN);
            }

            List<Component> humanTasks = locator.getComponents(compfilter);
            locator.close();

            if (humanTasks == null || humanTasks.isEmpty()) {
                //There is no human task to be found on this composite
                __.LOGGER.log(Level.INFO, "IAM-2010046", compositeDN);
                // Returns null rather than an empty list, so callers check for both.
                return null;
            }

            ITaskMetadataService iTaskMetadataService = workflowServiceClient.getTaskMetadataService();
            taskDefinitionNameSpaceList = new ArrayList<String>();

            for (int i = 0; i < humanTasks.size(); i++) {

                // The task definition id is the component's composite DN, a slash and the
                // component name; e.g. DN d and name T give d/T.
                TaskDefinition taskDefinition = iTaskMetadataService.getTaskDefinitionById
                        (adminCtx, humanTasks.get(i).getCompositeDN() + "/" + humanTasks.get(i).getName());

                // One entry per component with no de-duplication, so two components with the same
                // namespace yield it twice.
                taskDefinitionNameSpaceList.add(taskDefinition.getTargetNamespace());
            }

        } catch (Exception e) {
            // Every failure in the try block, including an IAMWorkflowException, is rewrapped with
            // compositeDN as parameter, which is null for the domain-wide query.
            Serializable[] params = {compositeDN};
            __.LOGGER.log(Level.SEVERE, "2010045", params);
            __.LOGGER.log(Level.SEVERE, "2010045", e);
            throw new IAMWorkflowException("2010045", LRB.DEFAULT.getString("IAM-2010045", params), params, e);
        } finally {
            if (locator != null) {
                locator.close();
            }
            try {
                if (adminCtx != null) {
                    querySvc.destroyWorkflowContext(adminCtx);
                    __.LOGGER.log(Level.FINER, "Destroyed the Admin Context");
                }
            } catch (WorkflowException wfe) {
                __.LOGGER.log(Level.SEVERE, wfe.getMessage(), wfe);
                throw new IAMWorkflowException(wfe);
            } finally {
                __.LOGGER.log(Level.FINER, "Restoring run as subject");
                BPELEnvUtil.restoreOIMEJBRunAsSubject(oimEjbRunAsSubject);
            }
        }
        return taskDefinitionNameSpaceList;
    }

    /**
     * Appends, in place, each namespace from the second list that the first lacks, and returns
     * TRUE only when at least one was appended; a null second list returns FALSE with no change.
     * The first list must not be null, and a namespace repeated in the second list is added once
     * because each check sees earlier appends.
     */
    private static Boolean updateHumanTaskList(List<String> viewHumanTaskNameSpaceLst, List<String> namespaceByCompositeList) {
        Boolean atLeastOneUpdation = Boolean.FALSE;
        if (namespaceByCompositeList == null) {
            return atLeastOneUpdation;
        }
        String nameSpace = null;
        for (int i = 0; i < namespaceByCompositeList.size(); i++) {
            nameSpace = namespaceByCompositeList.get(i);
            if (!viewHumanTaskNameSpaceLst.contains(nameSpace)) {
                viewHumanTaskNameSpaceLst.add(nameSpace);
                atLeastOneUpdation = Boolean.TRUE;
            }
        }
        return atLeastOneUpdation;
    }
}
