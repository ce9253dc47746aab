package oracle.iam.platform.tx;

import java.lang.reflect.UndeclaredThrowableException;

import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallback;

/**
 * Work run by OIMTransactionManager inside a transaction. A checked failure reaches the caller of
 * execute wrapped in an UndeclaredThrowableException; any failure rolls the transaction back.
 */
public abstract class OIMTransactionCallbackWithoutResult implements TransactionCallback<Object> {

	public abstract void processWithoutResult(TransactionStatus txStatus) throws Throwable;

	@Override
	public final Object doInTransaction(TransactionStatus txStatus) {
		try {
			processWithoutResult(txStatus);
		} catch (RuntimeException | Error e) {
			throw e;
		} catch (Throwable t) {
			throw new UndeclaredThrowableException(t, t.getMessage());
		}
		return null;
	}
}
