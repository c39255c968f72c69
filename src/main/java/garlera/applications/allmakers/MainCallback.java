/*
 * Its methods a, b and c post a StatusRunnable with status 3, 2 and 1 respectively to the main
 * loop handler, instead of running it in the caller.
 */
package garlera.applications.allmakers;

public final class MainCallback implements com.google.a.a.a.m {
	final DialogFactory frame;

	public MainCallback(DialogFactory factory){
		super();
		frame=factory;
	}
	private void postStatus(int status){
		StatusRunnable r=new StatusRunnable(this,status);
		MainGarleRaClass.mainLoopHandler.post(r);
	}
	public final void a(){
		postStatus(3);
	}
	public final void b(){
		postStatus(2);
	}
	public final void c(){
		postStatus(1);
	}
}
