/*
 * Draws the story-mode heads-up display on its own scene2d Stage and keeps the counters behind it:
 * hearts, coins, gadgets, countdown and played time, and the checkpoint and level-key state. Game
 * code changes the counters through the set, add and subtract methods, and each of those except
 * addTime rewrites its label at once. update(dt) advances the countdown once per accumulated
 * second and runs the time-up and max-time-up handlers, while subtractLife runs the no-life
 * handler, so those handlers must be set before these calls can reach them. A rewarded-ad callback
 * enables a heart button; clicking it pauses the level and shows the ad, and the callback then
 * grants hearts and returns the level to rendering. show() and hide() add and remove the stage
 * from the game's input dispatcher.
 */
package game.mode.story.core;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.viewport.FitViewport;
import com.badlogic.gdx.utils.viewport.Viewport;

import game.core.GameAssets;
import game.core.GameMediaPlayer;
import game.googleservices.ads.GameBonusAd;
import game.googleservices.ads.GameBonusAdCallback;
import game.googleservices.analytics.GameAnalyticsModule;
import game.mode.story.gameobjects.Player;
import game.utils.OnAction;
import game.utils.StringUtils;

import java.lang.ref.WeakReference;

public class Hud implements Screen {
	
	/**
	 * Vertical offset of the jump-force bar from the bottom edge, added to half the bar's
	 * background height when the constructor positions it.
	 */
	private static final int POS_JUMP_FORCE_BAR_Y = 35;
	
	// labels
	private static final String LABEL_STYLE = "Label24";
	
	private Label lblGadgets;
	private Label lblHearts, lblCoins, lblTime, lblLevel;
	private CheckBox chkCheckpoint;
	private CheckBox chkGameBonusAdIcon;
	
	private final String levelPath;
	private JumpForceGui jumpForceGui;
	private Button stopButton;
	private CheckBox levelKey;
	
	// camera
	private OrthographicCamera cam;
	private Viewport viewport;

	private Stage stage;
	private Skin skin;

	private int gadgets = 0;
	private int hearts = 0;
	private int coins;
	private int level;
	private boolean timeUpHandlerTriggered = false;

	/**
	 * displayTime is the countdown in seconds that the time label shows, and it can go negative
	 * after time-up; timeCount collects frame deltas until a full second has passed, and time
	 * counts the seconds played.
	 */
	private int displayTime;
	private float timeCount;
	private int time = 0;
	private boolean checkpoint = false;
	/**
	 * While tempCheckpointStored is true, tempCheckpoint holds the checkpoint availability, and
	 * setCheckpoint writes there instead of lighting the icon.
	 */
	private boolean tempCheckpoint = checkpoint;
	private boolean tempCheckpointStored = false;

	private boolean pauseTime = false;

	private boolean showing = false;
	/**
	 * Written by the ad callback and read by update() and the heart-button listener; volatile
	 * makes a write from another thread visible to the render loop.
	 */
	private volatile boolean isBonusReady = false;
	
	/**
	 * Weak, so the HUD does not keep the level state alive; get() can return null, which the ad
	 * callbacks and hide() check for.
	 */
	private final WeakReference<GameLevelState> refGameLevelState;
	
	private OnAction<Hud> timeUpHandler;
	private OnAction<Hud> noLifeHandler;
	private OnAction<Hud> maxTimeUpHandler;
	private OnAction<Hud> stopClickedHandler;

	/**
	 * onStop and onBonus both clear the player's forces, put the level back into RENDER_LEVEL and
	 * request the next ad, so onReady can enable the button again; onBonus first adds `amount`
	 * hearts.
	 */
	private final GameBonusAdCallback gameBonusAdCallback=new GameBonusAdCallback() {
		
		@Override
		public void onStop(GameBonusAd ad) {
			GameLevelState state = refGameLevelState.get();
			if(state!=null){
				state.getGameLevel().getPlayer().runIfPresent(new OnAction<Player>() {
					
					@Override
					public void run(Player object) {
						object.clearForces();
					}
				});
				state.setInternalState(GameLevelState.InternalGameLevelStates.RENDER_LEVEL);
			}
			
			ad.requestNewAd();
			
		}
		
		@Override
		public void onStart(GameBonusAd ad) {
		}
		
		@Override
		public void onReady(GameBonusAd ad) {
			
				// Enables and checks the heart button; setting isBonusReady starts its pulse
				// animation in update().
				Hud.this.chkGameBonusAdIcon.setDisabled(false);
				Hud.this.chkGameBonusAdIcon.setChecked(true);
				isBonusReady=true;
			
			
		}
		
		@Override
		public void onBonus(String bonustype, int amount, GameBonusAd ad) {
			addLife(amount);
			GameMediaPlayer.get().playSfx("repel_001",2.0f);
			
			GameLevelState state = refGameLevelState.get();
			if(state!=null){
				state.getGameLevel().getPlayer().runIfPresent(new OnAction<Player>() {
					
					@Override
					public void run(Player object) {
						object.clearForces();
					}
				});
				state.setInternalState(GameLevelState.InternalGameLevelStates.RENDER_LEVEL);
			}
			
			ad.requestNewAd();
		}
	};
	
	@Override
	public String toString() {
		
		// Reads the label texts, so it shows the values as last drawn rather than the fields; the
		// time after addTime appears only after the next tick.
		return String.format("Level:%s, Hearts:%s, Coins:%s, Gadgets:%s, Time:%s", levelPath, lblHearts.getText(), lblCoins.getText(), lblGadgets.getText(), lblTime.getText());
	}
	
	public boolean isTimeUpHandlerTriggered() {
		return timeUpHandlerTriggered;
	}
	
	/**
	 * Each call adds another listener; removeStopButton() clears them, so pair the calls or
	 * onClick runs more than once.
	 */
	public void showStopButton(final OnAction<Hud> onClick){
		
		stopButton.setVisible(true);
		
		stopButton.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				// cancel() marks the click handled and stops it from propagating to other actors.
				event.cancel();
				onClick.run(Hud.this);
				super.clicked(event, x, y);
			}
		});
		
	}
	
	public void removeStopButton(){
		stopButton.setVisible(false);
		// Clears the listeners added by showStopButton(); the button's own click listener at index 0
		// stays, so its pressed and over states keep working.
		for(int i=stopButton.getListeners().size-1;i>0;i--){
			stopButton.getListeners().removeIndex(i);
		}
	}
	
	public Stage getStage() {
		return stage;
	}
	
	public void setTimeUpHandler(OnAction<Hud> timeUpHandler) {
		this.timeUpHandler = timeUpHandler;
	}
	
	public void setNoLifeHandler(OnAction<Hud> noLifeHandler) {
		this.noLifeHandler = noLifeHandler;
	}
	
	public void setMaxTimeUpHandler(OnAction<Hud> maxTimeUpHandler) {
		this.maxTimeUpHandler = maxTimeUpHandler;
	}
	
	public void setJumpForce(int segments){
		jumpForceGui.setJumpSegmentsEnabled(segments);
	}
	
	public void setLevel(int level){
		this.level=level;
		updateLevel();
	}
	
	public void setCoins(int coins) {
		this.coins = coins;
		updateScore();
	}
	
	public void pauseTime() {
		pauseTime=true;
	}
	
	public void resumeTime(){
		pauseTime=false;
	}
	
	public void addCoins(int cnt){
		coins+=cnt;
		updateScore();
	}
	
	public void subtractCoins(int cnt)
	{
		coins-=cnt;
		updateScore();
	}
	
	/**
	 * Does not refresh the label; the new value appears when update() next completes a second.
	 */
	public void addTime(int time){
		displayTime+=time;
	}
	
	public int getDisplayTime() {
		return displayTime;
	}
	
	/**
	 * A negative value marks time-up as already passed and turns the label red, so update() will
	 * not run timeUpHandler for it; setDisplayTime(0) is not flagged, and the next tick moves it
	 * to -1 and fires the handler.
	 */
	public void setDisplayTime(int displayTime) {
		this.displayTime = displayTime;
		if(this.displayTime<0){
			timeUpHandlerTriggered=true;
			lblTime.setColor(Color.RED);
		}
		updateTime();
	}
	
	public CheckBox getLevelKey() {
		return levelKey;
	}
	
	public void addGadget(){
		gadgets++;
		updateGadgets();
	}
	
	public void addGadget(int cnt){
		gadgets+=cnt;
		updateGadgets();
	}
	
	public void removeGadget(){
		gadgets--;
		updateGadgets();
	}
	
	public void addLife(){
		hearts++;
		updateHearts();
	}
	
	public void addLife(int cnt){
		hearts+=cnt;
		updateHearts();
	}
	
	/**
	 * The no-life handler runs on every call that leaves hearts at zero or below: from 1 a call
	 * fires it at 0, and a further call fires it again at -1.
	 */
	public void subtractLife(){	
		lblHearts.setText(String.valueOf(--hearts));
		
		if(hearts<=0){
			noLifeHandler.run(this);
		}
		
	}
	
	public int getPlayedTime() {
		return time;
	}
	
	public void setPlayedTime(int time) {
		this.time = time;
	}
	
	public int getCoins(){
		return coins;
	}
	
	
	public int getLevel(){
		return level;	
	}
	
	public int getGadgets(){
		return gadgets;
	}
	
	public int getHearts(){
		return hearts;
	}
	
	public void setHearts(int hearts) {
		this.hearts=hearts;
		updateHearts();
	}
	
	public void setGadgets(int gadgets)
	{
		this.gadgets=gadgets;
		updateGadgets();
	}
	
	/**
	 * 
	 * @param type 1 = time, 2 = coins, 3 = hearts, 4 = gadgets, other values are ignored
	 * @param value amount to add
	 */
	public void addItem(int type, int value){
		switch (type) {
		case 1:
			addTime(value);
			break;
		case 2:
			addCoins(value);
			break;
		case 3:
			addLife(value);
			break;
		case 4:
			addGadget(value);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Marks the checkpoint as available and lights its icon.
	 */
	public void setCheckpoint(){
		// while the checkpoint is temporarily disabled, only remember it
		if(tempCheckpointStored==false){
			chkCheckpoint.setDisabled(false);
			chkCheckpoint.setChecked(true);
			checkpoint=true;
		}else{
			tempCheckpoint=true;
		}
	}
	
	public boolean isCheckpointAvailable(){
		return checkpoint;
	}
	
	/**
	 * Reached from the checkpoint icon's click when a checkpoint is available; it clears the
	 * availability and the icon, then lets the game level set the checkpoint.
	 */
	public void useCheckpoint(){
		chkCheckpoint.setChecked(false);
		chkCheckpoint.setDisabled(true);
		checkpoint=false;
		refGameLevelState.get().getGameLevel().setCheckpoint();
		
	}
	
	/**
	 * Uses a FitViewport of the game's virtual size and shares the game's sprite batch. The top
	 * row holds the icons for hearts, coins, gadgets and time at 180-unit steps from x=295,
	 * followed by the level key; the jump bar is centred at the bottom, with the hidden stop
	 * button at the bottom right.
	 */
	public Hud(GameLevelState gamelevelState, int sizeOfBar) {

		this.refGameLevelState = new WeakReference<GameLevelState>(gamelevelState);
		this.levelPath=gamelevelState.getGameLevel().getName();
		
		final float virtual_height = gamelevelState.getGame().getVirtualHeight();
		final float virtual_width = gamelevelState.getGame().getVirtualWidth();
		
		
		cam = new OrthographicCamera();
		viewport = new FitViewport(virtual_width, virtual_height, cam);
		stage = new Stage(viewport, gamelevelState.getGame().getSpriteBatch());

		this.skin = GameAssets.get().get("uiskin", Skin.class);

		final Button pauseButton = new Button(skin, "pause");
		pauseButton.setWidth(80);
		pauseButton.setHeight(80);
		// The pause button sits 25 units from the left and 10 units below the top edge.
		pauseButton.setPosition(25,virtual_height-pauseButton.getHeight()-10);
		pauseButton.addListener(new ClickListener() {

			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.cancel();
				gamelevelState.setInternalState(GameLevelState.InternalGameLevelStates.PAUSE_LEVEL);
			}
		});
		stage.addActor(pauseButton);
		
		final float hearto_x = 295;
		// The icon row hangs 80 units below the top, for example at y=640 with a virtual height of
		// 720.
		final float hearto_y = virtual_height - 80;
		float y = hearto_y;

		TextureAtlas textureAtlas = GameAssets.get().get("hud_atlas", TextureAtlas.class);
				
		lblLevel=new Label("", skin, LABEL_STYLE);
		
		chkCheckpoint=new CheckBox("", skin, "AchievementSkull");
		chkCheckpoint.setWidth(80);
		chkCheckpoint.setHeight(85);
		chkCheckpoint.setDisabled(true);
		// Sits left of the hearts icon: x = 295 - 80 - 30 = 185, 15 units below the row.
		chkCheckpoint.setPosition(hearto_x-chkCheckpoint.getWidth()-30, y-15);
		chkCheckpoint.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				// A click on an unavailable checkpoint only keeps it disabled.
				if(isCheckpointAvailable()){
					useCheckpoint();	
				}else{
					chkCheckpoint.setDisabled(true);
				}
			}
			
		});
	
		stage.addActor(chkCheckpoint);

		TextureAtlas.AtlasRegion reg = textureAtlas.findRegion("hud_hearts");
		Image img = new Image(reg);
		img.setTouchable(Touchable.disabled);
		img.setRotation(0);
		img.setScale(0.5f);
		img.setPosition(hearto_x, y);
		
		stage.addActor(img);
		// Kept so the bonus-ad button can be placed over the hearts icon later.
		final Image imgHearts = img;
		
		lblHearts=new Label("0", skin, LABEL_STYLE);
		lblHearts.setPosition(img.getX()+85,img.getY()+15);
		stage.addActor(lblHearts);
		
		reg = textureAtlas.findRegion("hud_coins");
		img = new Image(reg);
		img.setTouchable(Touchable.disabled);
		img.setRotation(0);
		img.setScale(0.5f);
		img.setPosition(hearto_x + 180, y);
		
		stage.addActor(img);
		
		lblCoins=new Label("0", skin, LABEL_STYLE);
		lblCoins.setPosition(img.getX()+85-10,img.getY()+15);
		stage.addActor(lblCoins);
		
		reg = textureAtlas.findRegion("hud_gadgets");
		img = new Image(reg);
		img.setTouchable(Touchable.disabled);
		img.setRotation(0);
		img.setScale(0.5f);
		img.setPosition(hearto_x + 360, y);
		stage.addActor(img);
		
		lblGadgets=new Label("0", skin, LABEL_STYLE);
		lblGadgets.setPosition(img.getX()+85,img.getY()+15);
		stage.addActor(lblGadgets);
		
		reg = textureAtlas.findRegion("hud_time");
		img = new Image(reg);
		img.setTouchable(Touchable.disabled);
		img.setRotation(0);
		img.setScale(0.5f);
		img.setPosition(hearto_x + 540, y);
		
		stage.addActor(img);
		
		lblTime=new Label("--:--", skin, LABEL_STYLE);
		lblTime.setPosition(img.getX()+85-21,img.getY()+15);
		stage.addActor(lblTime);
		
		lblTime.setColor(Color.WHITE);
		
		levelKey = new CheckBox("", skin, "level_key");
		
		
		levelKey.setChecked(false);
		levelKey.setTouchable(Touchable.disabled);
		levelKey.setWidth(100);
		levelKey.setHeight(48);
		
		// The level key follows the time icon at the same 180-unit step, raised by 10.
		levelKey.setPosition(img.getX()+180, y+10);
		stage.addActor(levelKey);
		
		TextureAtlas itemsAtlas=GameAssets.get().get("items",TextureAtlas.class);

		TextureAtlas.AtlasRegion background_jump = itemsAtlas.findRegion("background_jump");
		TextureAtlas.AtlasRegion jump_segment_disabled = itemsAtlas.findRegion("jump_segment_disabled");
		TextureAtlas.AtlasRegion jump_segment_enabled = itemsAtlas.findRegion("jump_segment_enabled");
				
		jumpForceGui=new JumpForceGui(background_jump, jump_segment_enabled, jump_segment_disabled, sizeOfBar);
		// build() must run first, because the background size that setPosition uses is measured
		// there.
		jumpForceGui.build();
		// Centres the bar horizontally: with a stage width of 1280 and a background width of 300,
		// x = 640 - 150 = 490.
		jumpForceGui.setPosition((stage.getWidth()*0.5f)-(jumpForceGui.getBackGroundWidth()*0.5f), (jumpForceGui.getBackGroundHeight()*0.5f)+0+POS_JUMP_FORCE_BAR_Y);
	
		stage.addActor(jumpForceGui);
				
		stopButton=new Button(skin,"StopButton");
		stopButton.setWidth(80);
		stopButton.setHeight(80);
		stopButton.setPosition(stage.getWidth()-90,10);
		stopButton.setVisible(false);
		stage.addActor(stopButton);
		
		// Fits the viewport to the current window with the camera centred, so the stage maps
		// correctly to the screen before the first resize().
		stage.getViewport().update(Gdx.graphics.getWidth(), Gdx.graphics.getHeight(), true);
		
		// bonus ad button, placed over the hearts icon
		chkGameBonusAdIcon=new CheckBox("", skin, "AchievementHeart");
		chkGameBonusAdIcon.setDisabled(true);
		// Starts checked but disabled; onReady enables it once an ad is loaded.
		chkGameBonusAdIcon.setChecked(true);
		chkGameBonusAdIcon.setWidth(75);
		chkGameBonusAdIcon.setHeight(70);
		chkGameBonusAdIcon.setPosition(imgHearts.getX(), imgHearts.getY()-5);
		
		final GameBonusAd gameBonusAd=gamelevelState.getGame().getGameBonusAd();
		gameBonusAd.setCallback(gameBonusAdCallback);
		
		chkGameBonusAdIcon.addListener(new ClickListener() {
			
			@Override
			public void clicked(InputEvent event, float x, float y) {
				event.stop();
				// isBonusReady is cleared first, so further clicks do nothing until onReady sets
				// it again. The level is paused with the player's forces cleared, and onStop or
				// onBonus resumes it.
				if(isBonusReady){
					isBonusReady=false;
					GameAnalyticsModule.get().getAnalytics().sendMessage("Hud", "Ads", "RewardAd", "RewardAd triggered");
					chkGameBonusAdIcon.setDisabled(true);
					chkGameBonusAdIcon.setChecked(false);
					
					gamelevelState.getGameLevel().getPlayer().get().clearForces();
					gamelevelState.setInternalState(GameLevelState.InternalGameLevelStates.PAUSE_LEVEL);
					gameBonusAd.showNewAd();
				}
				
			}
		});
		
		stage.addActor(chkGameBonusAdIcon);
		// The first ad request; later requests come from the callback after each ad.
		gameBonusAd.requestNewAd();
	}

	private void updateScore()
	{
		lblCoins.setText(String.valueOf(coins));
	}
	
	private void updateLevel()
	{
		lblLevel.setText(String.valueOf(level));
	}
	
	private void updateGadgets()
	{
		lblGadgets.setText(String.valueOf(gadgets));
	}
	
	private void updateHearts(){
		lblHearts.setText(String.valueOf(hearts));
	}

	private void updateTime(){
		lblTime.setText(StringUtils.parseAsTime(displayTime));
	}

	/**
	 * Saves the availability only on the first call; repeated calls before the matching enable are
	 * ignored, so a saved true is not overwritten with the false set here.
	 */
	public void disableCheckpointTemporary() {
		if(tempCheckpointStored==false){
			tempCheckpointStored=true;
			tempCheckpoint=checkpoint;
			checkpoint=false;
			chkCheckpoint.setDisabled(true);
			chkCheckpoint.setChecked(false);
		}
	}
	
	/**
	 * Restores the saved availability, including a checkpoint that setCheckpoint stored while it
	 * was disabled.
	 */
	public void enableCheckpointFromTemporaryDisabled(){
		
		if(tempCheckpointStored){
			tempCheckpointStored=false;
			checkpoint=tempCheckpoint;
			if(checkpoint){
				chkCheckpoint.setDisabled(false);
				chkCheckpoint.setChecked(true);
			}else{
				chkCheckpoint.setDisabled(true);
				chkCheckpoint.setChecked(false);
			}
		}
	}
	
	public void update(float dt){

		if(pauseTime==false){
		
			// With 16 ms frames, timeCount reaches 1 after about 63 frames; it is reset to 0
			// rather than reduced by 1, so the leftover fraction is dropped.
			timeCount+=dt;
			
			if(timeCount>=1){
				
				time++;
				displayTime--;
	
				// Fires once as the countdown reaches 0, for example on the tick that moves it
				// from 1 to 0.
				if(displayTime<=0 && !timeUpHandlerTriggered)
				{
					timeUpHandler.run(this);
					lblTime.setColor(Color.RED);
					timeUpHandlerTriggered=true;
				}
				
				// Once displayTime drops to -3601, more than an hour past zero, maxTimeUpHandler
				// runs on every following tick.
				if(timeUpHandlerTriggered && Math.abs(displayTime)>3600){
					maxTimeUpHandler.run(this);
				}
				
				updateTime();
				timeCount=0;
			}
			
		}
		
		// The button keeps pulsing while time is paused.
		if(isBonusReady){
			animateButton(dt, chkGameBonusAdIcon);
		}
	}
	
	@Override
	public void render(float delta) {
		
		stage.getBatch().setProjectionMatrix(stage.getCamera().combined);
		stage.act(delta);
		stage.draw();
	}

	private float accDeltaBtnAnimation=0;
	private boolean scaleUpBtn=true;
	private int cntScaledBtn=0;
	
	private final float scaleRate=1.02f;
	private float scaleBtn=scaleRate;

	/**
	 * Every 25 ms of accumulated time, the width and height are multiplied by scaleBtn. The
	 * direction flips when cntScaledBtn reaches 5 or 0, and the new factor is applied on that same
	 * tick, so the button grows and shrinks by about 2% a step.
	 */
	private void animateButton(float dt, Button btn){
		
		accDeltaBtnAnimation+=dt*1000;
		
		if(accDeltaBtnAnimation>=25){
		
			accDeltaBtnAnimation=0;
		
			if(scaleUpBtn){
				cntScaledBtn++;
				if(cntScaledBtn>=5){
					scaleUpBtn=false;
					scaleBtn=1 / scaleRate;
				}
			}else{
				cntScaledBtn--;
				if(cntScaledBtn<=0){
					scaleUpBtn=true;
					scaleBtn=scaleRate;
				}
			}
		
			// scale image
			btn.setWidth(btn.getWidth() * scaleBtn);
			btn.setHeight(btn.getHeight() * scaleBtn);
		}
		
	}
	
	@Override
	public void resize(int width, int height) {
		// true centres the camera, so the HUD stays aligned after the window changes size.
		stage.getViewport().update(width, height, true);
	}


	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
		if(stage!=null){
			stage.dispose();
		}
	}

	public boolean isShowing() {
		return showing;
	}
	
	@Override
	public void show() {
		showing = true;
		// The HUD buttons receive input only while the stage is registered here; hide() removes
		// it.
		refGameLevelState.get().getGame().getInputDispatcher().addProcessor(stage);
	}

	@Override
	public void hide() {
		showing = false;
		GameLevelState levelState = refGameLevelState.get();
		if(levelState!=null){
			levelState.getGame().getInputDispatcher().removeProcessor(stage);
		}
	}

	public void reset() {
		
	}
	

}
