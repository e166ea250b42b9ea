import javax.microedition.midlet.MIDlet;

public class MainPRG extends MIDlet implements Runnable {

public int maxSubstitutes = 3;
public Camera animDead;
public Camera animRunRight;
public Camera animRunLeft;
public Camera animFallRight;
public Camera animFallLeft;
public Camera animIdleLeft;
public Camera animJumpLeft;
public Camera camera;
public Camera animRisingLeft;
public Camera animRisingRight;
public Camera animWalkRight;
public Camera animWalkLeft;

public Camera animAimRight;
public Camera animAimLeft;
public Camera animLandRight;
public Camera animLandLeft;
public BasketballCanvas renderer;

public int focusRow = 1;

public Team[] players = new Team[2];


public boolean ended = false;


public void initSprites() {

	
	animShootRight=new Camera(2);
	animShootRight.frames[0]=3;
	animShootRight.frames[1]=3;
	animShootRight.frameCount=2;	
	
	animShootLeft=new Camera(2);
	animShootLeft.frames[0]=4;
	animShootLeft.frames[1]=4;
	animShootLeft.frameCount=2;	



	// The capacity passed to Camera can exceed frameCount. Only the first frameCount entries are
	// set.
	animFallingRight=new Camera(3);
	animFallingRight.frames[0]=16;
	animFallingRight.frames[1]=14;
	animFallingRight.frameCount=2;	
		

	animFallingLeft=new Camera(3);
	animFallingLeft.frames[0]=20;
	animFallingLeft.frames[1]=18;
	animFallingLeft.frameCount=2;	
	

	animRisingLeft=new Camera(3);
	animRisingLeft.frames[0]=7;
	animRisingLeft.frames[1]=8;
	animRisingLeft.frameCount=2;	

	animRisingRight=new Camera(3);
	animRisingRight.frames[0]=11;
	animRisingRight.frames[1]=12;
	animRisingRight.frameCount=2;	
	
	
		animEjectRight=new Camera(1);
		animEjectRight.frames[0]=3;
		animEjectRight.frameCount=1;	
		
		animEjectLeft=new Camera(1);
		animEjectLeft.frames[0]=4;
		animEjectLeft.frameCount=1;	
		
		animSwingIdle=new Camera(1);
		animSwingIdle.frames[0]=28;
		animSwingIdle.frameCount=1;	


		animHurtRight=new Camera(1);
		animHurtRight.frames[0]=31;
		animHurtRight.frameCount=1;

		animHurtLeft=new Camera(1);
		animHurtLeft.frames[0]=30;
		animHurtLeft.frameCount=1;


		animBounceLeft=new Camera(1);
		animBounceLeft.frames[0]=22;
		animBounceLeft.frameCount=1;	

		animBounceRight=new Camera(1);
		animBounceRight.frames[0]=25;
		animBounceRight.frameCount=1;	
	

		animRunRight=new Camera(1);
		animRunRight.frames[0]=3;
		animRunRight.frameCount=1;	
		
		animRunLeft=new Camera(1);
		animRunLeft.frames[0]=4;
		animRunLeft.frameCount=1;	
	
		animFallRight=new Camera(2);
		animFallRight.frames[0]=15;
		animFallRight.frames[1]=17;
		animFallRight.frameCount=2;	
 
		animFallLeft=new Camera(2);
		animFallLeft.frames[0]=19;
		animFallLeft.frames[1]=21;
		animFallLeft.frameCount=2;	
		
		animWalkRight=new Camera(1);
		animWalkRight.frames[0]=3;
		animWalkRight.frameCount=1;	
		
		animWalkLeft=new Camera(1);
		animWalkLeft.frames[0]=4;
		animWalkLeft.frameCount=1;	



		animJumpLeft=new Camera(1);
		animJumpLeft.frames[0]=26;
		animJumpLeft.frameCount=1;	

		animIdleLeft=new Camera(1);
		animIdleLeft.frames[0]=27;
		animIdleLeft.frameCount=1;	



		tickAnim=new Camera(1);
		tickAnim.frames[0]=12;
		tickAnim.frameCount=1;
		
		camera=new Camera(1);
		camera.frames[0]=7;
		camera.frameCount=1;
		
		animAimRight=new Camera(2);
		animAimRight.frames[0]=23;
		animAimRight.frames[1]=25;
		animAimRight.frameCount=2;	
		
		animAimLeft=new Camera(2);
		animAimLeft.frames[0]=22;
		animAimLeft.frames[1]=24;
		animAimLeft.frameCount=2;	



		animWalkLeftFast=new Camera(4);
		animWalkLeftFast.frames[0]=21;
		animWalkLeftFast.frames[1]=18;
		animWalkLeftFast.frames[2]=19;
		animWalkLeftFast.frames[3]=20;
		animWalkLeftFast.frameCount=4;	

		cupScreen=new Camera(4);
		cupScreen.frames[0]=14;
		cupScreen.frames[1]=15;
		cupScreen.frames[2]=16;
		cupScreen.frames[3]=17;
		cupScreen.frameCount=4;

		
		animLandLeft=new Camera(4);
		animLandLeft.frames[0]=6;
		animLandLeft.frames[1]=7;
		animLandLeft.frames[2]=9;
		animLandLeft.frames[3]=8;
		animLandLeft.frameCount=4;
		
		animLandRight=new Camera(4);
		animLandRight.frames[0]=10;
		animLandRight.frames[1]=11;
		animLandRight.frames[2]=13;
		animLandRight.frames[3]=12;
		animLandRight.frameCount=4;
		
		// The dead animation goes 46, 47, 48 and then back to 47, so looping it rocks back and
		// forth.
		animDead=new Camera(4);
		animDead.frames[0]=46;
		animDead.frames[1]=47;
		animDead.frames[2]=48;
		animDead.frames[3]=47;
		animDead.frameCount=4;


		animCrouchRight=new Camera(3);
		animCrouchRight.frames[0]=1;
		animCrouchRight.frames[1]=5;
		animCrouchRight.frames[2]=31;
		animCrouchRight.frameCount=3;
		
		animCrouchLeft=new Camera(3);
		animCrouchLeft.frames[0]=2;
		animCrouchLeft.frames[1]=29;
		animCrouchLeft.frames[2]=30;
		animCrouchLeft.frameCount=3;


	}


public Camera animWalkLeftFast;

public Camera cupScreen;
public Camera animSwingIdle;
public Camera tickAnim;

public Camera animShootRight; 
public Camera animShootLeft; 



public Camera animFallingRight; 
public Camera animFallingLeft; 


public Camera animHurtRight; 
public Camera animHurtLeft; 
public Camera animBounceRight; 
public Camera animBounceLeft; 

public Camera animEjectRight; 
public Camera animEjectLeft; 


public Camera animCrouchRight; 
public Camera animCrouchLeft; 



	public int fireCooldown=0;



	public String formatTime(long tickTime, int min, int max) {
		/*
		Formats a time in milliseconds as two-digit parts separated by ':'.
		Parts: 1 -> minutes, 2 -> seconds, 3 -> hundredths of a second.
		min is the first part shown, max the last one.
		*/
		long min1=tickTime/60000;

		// For example, 125430 ms gives 2 minutes with 5430 left over, then 5 seconds with 430
		// left, then 43 hundredths. With min=1 and max=3 the result is "02:05:43".
		tickTime=tickTime-min1*60000;	
		
		
		long sec=tickTime/1000;
		tickTime=tickTime-sec*1000;	

		long msec=tickTime/10;
		
		
		String min2="0";
		String sec2="0";
		String msec2="0";
		String traceTime="";
		
		// Minutes are not wrapped at 60, so 100 minutes or more prints three or more digits.
		if (min1<10){
			min2="0"+min1;
		} else {
			min2=""+min1;
		}
		
		if (sec<10){
			sec2="0"+sec;
		} else {
			sec2=""+sec;
		}
		
		if (msec<10){
			msec2="0"+msec;
		} else {
			msec2=""+msec;
		}

		
		if (min<=1 &  max>=1){
		  traceTime+=min2;
		  // A separator is added only when a later part is still within max. If min is greater
		  // than max, the result is the empty string.
		  if (max>1)	traceTime+=":";
		}
				
		if (min<=2 &  max>=2){
		  traceTime+=sec2;
		  if (max>2)	traceTime+=":";
		}

		if (min<=3 &  max>=3){
		  traceTime+=msec2;
		  if (max>3)	traceTime+=":";
		}
		
		return traceTime;
}






	public void scatterActors(int team) {
	MatchResult dummyResult=new MatchResult();

		dummyResult=loadTrack(players[team].formation);
		// Player slots run from 1 to 11, so index 0 of the position and track arrays is never
		// written here.
		for (int t=1;t<12;t++)
			{
		
				// The formation value is scaled by 1.5 (3>>1), and each step of randomInt(10) adds
				// 16 units (<<4). For example, 20 becomes 30 plus 16 times the random value.
				players[team].positions.x[t]=(dummyResult.x[t]*3>>1)+(renderer.randomInt(10)<<4);
				// Subtracting 5 before the shift lets the vertical offset go above or below the
				// formation spot, in steps of 16.
				players[team].positions.y[t]=(dummyResult.y[t]*3>>1)+(((renderer.randomInt(10)-5)<<4));

				// Multiplying both coordinates by side mirrors the whole formation when side is
				// negative.
				players[team].positions.x[t]*=players[team].side;
				players[team].positions.y[t]*=players[team].side;
			}
			dummyResult=null;

		}		

	public MatchResult loadTrack(int serial) {
		/* loads details from a level file into a MatchResult: a title line followed by
		 * eleven lines of two comma-separated values.
		 * @param serial is the serial number of the requested level.
		 * @return MatchResult()
		 */
		MatchResult result= new MatchResult();
		String readLine="";

		renderer.openResourceStream("/dat/t"+serial);

		
			result.title=renderer.readLine();
			// The file must hold a title line and then at least eleven data lines. These fill
			// slots 1 to 11 in order.
			for (int e=1;e<12;e++)
	{	
		readLine=renderer.readLine();
		// The first field of each line is y and the second is x. Integer.parseInt throws
		// NumberFormatException if a field is not a plain integer.
		result.y[e]=Integer.parseInt(renderer.getField(readLine,1,','));

		result.x[e]=Integer.parseInt(renderer.getField(readLine,2,','));

	}
		renderer.closeResource();
		
		return result;
	}

	


}
