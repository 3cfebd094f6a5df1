package app.task;

/**
 * Subclasses need only implement call(); prepare() and deliver() do nothing.
 */
public abstract class PreparedTask<R> implements ResultTask<R> {

	@Override
	public void prepare() {
		//default empty
	}

	@Override
	public void deliver(R result) {
		// default no implementation
	}


}
