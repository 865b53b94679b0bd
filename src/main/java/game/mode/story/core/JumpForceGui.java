/*
 * Draws a horizontal bar of numJumpSeg slots over a background image scaled to a fixed 30-unit
 * height. Each slot holds a disabled image that is always visible and an enabled image on top of
 * it, which setJumpSegmentsEnabled shows or hides. build() must run once before
 * setJumpSegmentsEnabled or the size getters, because it fills the enabled-image array and
 * measures the background.
 */
package game.mode.story.core;

import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.WidgetGroup;

public class JumpForceGui extends WidgetGroup{

	
	private float startX, startY;
	
	private final TextureRegion background, jumpSegEnabled, jumpSegDisabled;
	
	private static final int HEIGHT_JUMP_FORCE_BAR=30; //Height in hud, increase this to increase size of bar on screen
	private static final int SPACING_BETWEEN_JUMP_SEGS=2;
	
	private final Image[] enabledJumpForces;
	private final int numJumpSeg;
	
	/**
	 * -1 means unset; build() then uses the first enabled segment's width plus 2, unless
	 * setSpacing gave a value beforehand.
	 */
	private float spacing=-1;
	private float backGroundHeight;
	private float backGroundWidth;
	
	public JumpForceGui(TextureRegion background, TextureRegion jumpSegEnabled, TextureRegion jumpSegDisabled, int numJumpSeg){
		super();
		this.background=background;
		this.jumpSegEnabled=jumpSegEnabled;
		this.jumpSegDisabled=jumpSegDisabled;
		this.numJumpSeg=numJumpSeg;
		this.enabledJumpForces=new Image[numJumpSeg];
		
	}
	
	public void setSpacing(float spacing){
		this.spacing=spacing;
	}
	
	/**
	 * Example: with a background 40 units high, jumpBarRatio is 0.75 and the segments keep their
	 * width at 0.75 of their height. startY is -20, because it is taken from the texture height
	 * before setHeight(30). With 10-wide segments and 5 slots, the bar becomes (10+2)*5+2+8 = 70
	 * wide, and the first slot starts at x=6.
	 */
	public void build(){
		
		Image jumpbar;
		jumpbar=new Image(background);
		startX=0;
		startY=-jumpbar.getHeight()/2;
		
		
		float jumpBarRatio = HEIGHT_JUMP_FORCE_BAR / jumpbar.getHeight();
		
		jumpbar.setPosition(startX,  startY);
		jumpbar.setHeight(HEIGHT_JUMP_FORCE_BAR);
		
		this.addActor(jumpbar);

		float x = startX + SPACING_BETWEEN_JUMP_SEGS + 4;
		float disabledSegHeight=-1;
		float y=-1;
		
		for(int i = 0; i < numJumpSeg; i++, x += spacing){

			Image jumpbarSegDisabled=new Image(jumpSegDisabled);
			
			if(disabledSegHeight<0){
				disabledSegHeight=jumpbarSegDisabled.getHeight()*jumpBarRatio;
			}
			
			jumpbarSegDisabled.setHeight(disabledSegHeight);
			
			if(y<0){
				// Centres the segments vertically in the 30-unit bar; this runs only on the first
				// pass, since y stays non-negative afterwards.
				y = startY + (jumpbar.getHeight()-jumpbarSegDisabled.getHeight())*0.5f;
				jumpbar.setWidth((jumpbarSegDisabled.getWidth() + SPACING_BETWEEN_JUMP_SEGS) * numJumpSeg + SPACING_BETWEEN_JUMP_SEGS + 8);
				backGroundHeight=jumpbar.getHeight();
				backGroundWidth=jumpbar.getWidth();
			}
			
			
			jumpbarSegDisabled.setPosition(x, y);
			jumpbarSegDisabled.setVisible(true);
			
			
			this.addActor(jumpbarSegDisabled);
			
			Image jumpbarSegEnabled=new Image(jumpSegEnabled);
			
			jumpbarSegEnabled.setHeight(disabledSegHeight);
			jumpbarSegEnabled.setPosition(x, y);
			jumpbarSegEnabled.setVisible(false);
			
			enabledJumpForces[i]=jumpbarSegEnabled;
			this.addActor(jumpbarSegEnabled);
			
			// spacing is set during the first pass, before the loop's x += spacing, so the second
			// slot is already offset correctly.
			if(spacing<0){
				spacing=jumpbarSegEnabled.getWidth() + SPACING_BETWEEN_JUMP_SEGS;
			}
		}
		
		
	}
	
	/**
	 * With 5 slots and a value of 3, indices 0 to 2 are shown; a value of 0 or less hides them
	 * all, and one at or above the slot count shows them all.
	 */
	public void setJumpSegmentsEnabled(int jumpSegmentsEnabled){
		
		for(int i=0;i<enabledJumpForces.length;i++){
			if(i<jumpSegmentsEnabled){
				enabledJumpForces[i].setVisible(true);
			}else{
				enabledJumpForces[i].setVisible(false);
			}
		}
	}
	
	public float getBackGroundHeight() {
		return backGroundHeight;
	}
	
	public float getBackGroundWidth() {
		return backGroundWidth;
	}
	
}
