/*
 * Builds the platform's shared parts lazily behind static synchronized getters, and keeps each one
 * in a static field once it is made. Asking for the persistence session or for a transaction
 * template first runs startDatabase. That method loads the schema script, starts the JTA
 * transaction manager and a pooled data source, maps the two workflow tables and logs a
 * ServerSession in. Every template then wraps the one JTA manager. Settings come from a single
 * Configuration, which both the database and the metadata repository read. Every getter locks the
 * class, so a first start runs once even when threads race.
 */
package oracle.iam.platform;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.Collections;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.TransactionManager;

import com.atomikos.icatch.jta.UserTransactionManager;
import com.atomikos.jdbc.AtomikosNonXADataSourceBean;

import oracle.iam.platform.tx.OIMTransactionManager;
import oracle.iam.platform.utils.Configuration;
import oracle.iam.platform.workflowservice.api.WorkflowService;
import oracle.iam.platform.workflowservice.impl.WorkflowServiceImpl;
import oracle.iam.platform.workflowservice.vo.WorkflowDefinition;
import oracle.iam.platform.workflowservice.vo.WorkflowInstance;
import oracle.mds.core.MDSInstance;

import org.eclipse.persistence.descriptors.RelationalDescriptor;
import org.eclipse.persistence.logging.SessionLog;
import org.eclipse.persistence.platform.database.H2Platform;
import org.eclipse.persistence.sessions.DatabaseLogin;
import org.eclipse.persistence.sessions.JNDIConnector;
import org.eclipse.persistence.sessions.Project;
import org.eclipse.persistence.sessions.server.ServerSession;
import org.eclipse.persistence.transaction.JTATransactionController;
import org.springframework.transaction.jta.JtaTransactionManager;

/**
 * The platform the workflow service runs in. It starts each part on first use: the settings, the
 * database with its JTA transactions and persistence session, the metadata repository and the
 * services.
 */
public class Platform {

	/** Keeps the transaction manager's start-up notes out of the log; its warnings still show. */
	private static final Logger TRANSACTION_LOG = Logger.getLogger("com.atomikos");

	static {
		// Setting the level on the com.atomikos logger itself drops its informational records and
		// lets warnings and worse pass; the static block runs when the class loads, before any
		// transaction manager starts.
		TRANSACTION_LOG.setLevel(Level.WARNING);
	}

	/**
	 * Each field below starts null, is filled by the first call of its getter and is returned on
	 * every later call; all reads and writes happen under the class-wide lock of the synchronized
	 * getters.
	 */
	private static Configuration configuration;
	private static ServerSession session;
	/**
	 * Assigned in startDatabase just before session, so a non-null session means this is set as
	 * well.
	 */
	private static JtaTransactionManager transactionManager;
	private static MDSInstance mdsInstance;
	private static WorkflowService workflowService;

	public static synchronized Configuration getConfiguration() {
		if (configuration == null) {
			configuration = new Configuration();
		}
		return configuration;
	}

	public static synchronized ServerSession getToplinkSession() {
		// A failed start throws and leaves session null, so the next call runs the whole start
		// again, schema script included.
		if (session == null) {
			startDatabase();
		}
		return session;
	}

	/**
	 * A new template on each call, so the propagation one caller sets does not reach another.
	 */
	public static synchronized OIMTransactionManager getOIMTransactionManager() {
		// Called only for its side effect: it makes sure the database is up and transactionManager
		// is set before the template wraps it.
		getToplinkSession();
		return new OIMTransactionManager(transactionManager);
	}

	/**
	 * The metadata repository over the folder the settings name, in every class path root (folder
	 * or jar) that holds it.
	 */
	public static synchronized MDSInstance getMDSInstance() {
		if (mdsInstance == null) {
			try {
				// getResources returns every class path root that holds the folder, for example
				// both a build folder and a jar, and the repository gets all of them.
				mdsInstance = new MDSInstance(Collections.list(Platform.class.getClassLoader().getResources(
						getConfiguration().getSetting("mds.folder"))));
			} catch (Exception e) {
				throw new IllegalStateException("The metadata repository cannot be opened", e);
			}
		}
		return mdsInstance;
	}

	/**
	 * Only the workflow service is offered here; it is created on first use.
	 */
	public static synchronized Object getService(Class<?> service) {
		// Compared by class identity, so any other class, a subtype included, is refused.
		if (service != WorkflowService.class) {
			throw new IllegalArgumentException("No service " + service.getName());
		}
		if (workflowService == null) {
			workflowService = new WorkflowServiceImpl();
		}
		return workflowService;
	}

	/**
	 * The order matters: the tables are made first over a plain JDBC connection, and the
	 * transaction manager is initialised before the data source and session that use it. The
	 * fields are assigned only after login succeeds, so a failed start sets neither.
	 */
	private static void startDatabase() {
		Configuration config = getConfiguration();
		String url = config.getSetting("database.url");
		String user = config.getSetting("database.user");
		String password = config.getSetting("database.password");
		try {
			createSchema(url, user, password);
			UserTransactionManager tm = new UserTransactionManager();
			tm.init();
			AtomikosNonXADataSourceBean dataSource = new AtomikosNonXADataSourceBean();
			dataSource.setUniqueResourceName("workflowDataSource");
			dataSource.setDriverClassName("org.h2.Driver");
			dataSource.setUrl(url);
			dataSource.setUser(user);
			dataSource.setPassword(password);
			dataSource.setPoolSize(5);
			dataSource.setLocalTransactionMode(true);

			DatabaseLogin login = new DatabaseLogin();
			login.setPlatform(new H2Platform());
			login.setConnector(new JNDIConnector(dataSource));
			// Pooling and commits are left to Atomikos: the session takes its connections from the
			// data source and leaves commit and rollback to the JTA controller set below.
			login.setUsesExternalConnectionPooling(true);
			login.setUsesExternalTransactionController(true);
			// Every query sends its values as bound parameters rather than as literals in the SQL
			// text.
			login.setShouldBindAllParameters(true);
			Project project = new Project(login);
			// The first attribute pair of each descriptor becomes its key: NAME for WF_DEFINITION
			// and INSTANCE_ID for WF_INSTANCE.
			project.addDescriptor(descriptor(WorkflowDefinition.class, "WF_DEFINITION", "name", "NAME",
					"category", "CATEGORY", "providerType", "PROVIDER_TYPE", "serviceName", "SERVICE_NAME",
					"payLoadID", "PAYLOAD_ID", "operationID", "OPERATION_ID", "listOfTasks", "LIST_OF_TASKS",
					"enabled", "ENABLED", "lastRegistrationTime", "LAST_REGISTRATION_TIME"));
			project.addDescriptor(descriptor(WorkflowInstance.class, "WF_INSTANCE", "instanceID", "INSTANCE_ID",
					"definitionName", "DEFINITION_NAME"));
			ServerSession serverSession = (ServerSession) project.createServerSession();
			// Ties the session's units of work to the same Atomikos manager that
			// transactionManager wraps, so work done inside an OIMTransactionManager callback
			// commits or rolls back with that JTA transaction.
			serverSession.setExternalTransactionController(new JTATransactionController(tm));
			serverSession.setLogLevel(SessionLog.WARNING);
			serverSession.login();
			transactionManager = new JtaTransactionManager((TransactionManager) tm);
			session = serverSession;
		} catch (Exception e) {
			throw new IllegalStateException("The workflow database cannot be started", e);
		}
	}

	/**
	 * Maps each attribute to its column; the first pair is the primary key.
	 */
	private static RelationalDescriptor descriptor(Class<?> type, String table, String... attributesAndColumns) {
		RelationalDescriptor descriptor = new RelationalDescriptor();
		descriptor.setJavaClass(type);
		descriptor.setTableName(table);
		// The arguments alternate attribute and column, so index 1 holds the first column. For
		// WF_INSTANCE the key is WF_INSTANCE.INSTANCE_ID, and the loop maps pairs at i=0 and i=2.
		// An odd-length list runs past the end of the array on its last step.
		descriptor.setPrimaryKeyFieldName(table + "." + attributesAndColumns[1]);
		for (int i = 0; i < attributesAndColumns.length; i += 2) {
			descriptor.addDirectMapping(attributesAndColumns[i], table + "." + attributesAndColumns[i + 1]);
		}
		return descriptor;
	}

	/**
	 * Runs workflow-schema.sql, which creates the tables that are missing.
	 */
	private static void createSchema(String url, String user, String password) throws Exception {
		String schema;
		// When the script is not on the class path the stream is null and readAllBytes fails;
		// startDatabase turns that failure into an IllegalStateException.
		try (InputStream in = Platform.class.getResourceAsStream("/workflow-schema.sql")) {
			schema = new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
		try (Connection connection = DriverManager.getConnection(url, user, password);
				Statement statement = connection.createStatement()) {
			// The split cuts at every semicolon, so the script may hold semicolons only at
			// statement ends; the blank check skips the empty piece after the last one.
			for (String sql : schema.split(";")) {
				if (!sql.isBlank()) {
					statement.execute(sql);
				}
			}
		}
	}
}
