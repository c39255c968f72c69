/*
 * Maps the three callbacks to statuses 3, 2 and 1, and posts each one to the main loop handler as
 * a StatusRunnable.
 */
package garlera.applications.allmakers;

public final class MainCallback implements com.google.a.a.a.m
{
    final DialogFactory frame;
    
	public MainCallback(DialogFactory frame) {
		super();
		this.frame = frame;
	}
    
    // Hands the status over to the main loop
    private void postStatus(int status) {
        // A new runnable carries this callback and the status for each call.
        MainGarleRaClass.mainLoopHandler.post(new StatusRunnable(this, status));
    }
	@Override
	public final void a() {
	    postStatus(3);
	}

	@Override
	public final void b() {
	    postStatus(2);
	}

	@Override
	public final void c() {
	    postStatus(1);
	}
}
