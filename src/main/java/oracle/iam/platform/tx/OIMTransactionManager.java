package oracle.iam.platform.tx;

import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Runs callbacks in the platform's JTA transactions, with the propagation its caller sets.
 */
public class OIMTransactionManager extends TransactionTemplate {

	public OIMTransactionManager(PlatformTransactionManager transactionManager) {
		super(transactionManager);
	}
}
