/*
 * Sends a one-byte status through libIO code 40. The send happens between libIO codes 7 and 8,
 * after waitForServerResponse(9,true). The int status is cast to a byte.
 */
package garlera.applications.allmakers;

final class StatusRunnable implements Runnable {
	private final int status;
	final MainCallback owner;
	
	StatusRunnable(MainCallback callback,int status1){
		owner=callback;
		status=status1;
	}
	public final void run(){
		byte b[];

		b=new byte[1];
		b[0]=(byte)status;
		MainGarleRaClass.libIO(7,0,null);
		MainGarleRaClass.waitForServerResponse(9,true);
		MainGarleRaClass.libIO(40,1,b);
		MainGarleRaClass.libIO(8,0,null);
	}
}
