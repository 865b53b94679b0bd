/*
 * Builds the main start menu: a background, a left column of icon buttons, a grid of text buttons,
 * a version label, the player's credit count with a coin icon, and drifting clouds. Buttons either
 * ask GameMenu for another menu, set the GameMenuState internal state or push a pop-up, or request
 * another game state. The menu listens to the player model so the credit label follows changes,
 * and it draws the clouds after the stage on every frame.
 */
package game.menu;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Button;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.I18NBundle;

import game.animation.Clouds;
import game.core.GameAssets;
import game.database.OnDatabaseModelChangedListener;
import game.database.PlayerModel;
import game.database.PlayerModelController;
import game.googleservices.achievement.GameAchievementModule;
import game.googleservices.achievement.HardyAchievementIds;
import game.logging.GameLogModule;
import game.mode.procedural.core.ProceduralGameState;

import java.util.logging.Level;

public class GameStartMenu extends BaseGameMenu implements OnDatabaseModelChangedListener<PlayerModel>{
	private float accDeltaBtnAnimation = 0;
	private boolean scaleUpBtn = true;
	private float scaleBtn = 1.05f;
	private int cntScaledBtn = 0;
	private Clouds clouds;
	private Rectangle rectViewPort;
	private Label lblCredits;
		
	public GameStartMenu(final GameMenu gameMenu){
		super(gameMenu);
	}
		
	/**
	 * Called by PlayerModelController after this menu registers in onInitWidgets; it refreshes
	 * only the text, not the label's position.
	 */
	@Override
	public void onChange(PlayerModel model){
		this.lblCredits.setText(model.getFormattedCredits());
	}
	
	@Override
	protected void onInitWidgets(){
		I18NBundle labelI18N = GameAssets.get().getBundle("i18n_menu");
		
		I18NBundle infoI18N = GameAssets.get().getBundle("i18n_files");
		
		Stage stage = this.getStage();
		
		// This virtual-size rectangle is the area the clouds are updated against each frame.
		rectViewPort = new Rectangle(0, 0, this.getVirtualWidth(), this.getVirtualHeight());
		
		Image backgroundImage = new Image(GameAssets.get().get("menu_background", Texture.class));
		stage.addActor(backgroundImage);
		
		float leftX = 10f;
		// The icon column starts at 55 percent of the stage height and steps down by 80 plus 10
		// per button; with a height of 720 the Y values are 386, 296, 206 and 116.
		float buttonTopY = this.getStage().getHeight() * 0.55f;
		
		//Achievements button
		Button achievementsButton = new Button(this.getSkin(), "achievements");
		achievementsButton.setHeight(80f);
		achievementsButton.setWidth(80f);
		achievementsButton.setPosition(leftX, buttonTopY - 10f);
		stage.addActor(achievementsButton);
		//Handle achievements click.
		achievementsButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				GameAchievementModule.get().getGooglePlayServices().showAchievements();
			}
		});
		
		Button leaderboardButton = new Button(this.getSkin(), "leaderboards");
		leaderboardButton.setHeight(80f);
		leaderboardButton.setWidth(80f);
		leaderboardButton.setPosition(leftX, achievementsButton.getY() - achievementsButton.getHeight() - 10.f);
		stage.addActor(leaderboardButton);
		//Handle leaderboard click.
		leaderboardButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				GameAchievementModule.get().getGooglePlayServices().showLeaderboard(HardyAchievementIds.LEADERBOARD_ENDLESS_RUN.getId());
			}
		});
		
		Button settingsButton = new Button(this.getSkin(), "settings01");
		settingsButton.setHeight(80f);
		settingsButton.setWidth(80f);
		settingsButton.setPosition(leftX, leaderboardButton.getY() - leaderboardButton.getHeight() - 10.f);
		stage.addActor(settingsButton);
		settingsButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				// Only sets the state; GameMenuState.update then hides this menu and shows its
				// settings dialog.
				getGameMenu().getGameMenuState().setState(GameMenuState.InternalGameMenuStates.SETTINGS_DIALOG);
			}
			
		});
		
		Button shareButton = new Button(this.getSkin(), "share");
		shareButton.setHeight(80f);
		shareButton.setWidth(80f);
		shareButton.setPosition(leftX, settingsButton.getY() - settingsButton.getHeight() - 10.f);
		stage.addActor(shareButton);
		shareButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				//Show a popup that there is no share possibility yet.
				GameMenuState menuState = getGameMenu().getGameMenuState();
				// A fresh dialog is built on each click and pushed, and GameMenuState shows it on
				// its next update in RENDER_MENU.
				TextDialog textDialog = new TextDialog(menuState);
				textDialog.initWidgets();
				String text = labelI18N.get("menu.sorry.missing.share.feature");
				textDialog.setTextToShow(text);
				menuState.showPopUp(textDialog);
				
			}
		});
		
		
		// The text buttons are 200 by 109 on two rows: Y 18 holds play, endless run, credits and
		// exit at X 275, 480, 685 and 895, and Y 132 holds tutorial and the link button at X 685
		// and 895.
		TextButton playButton = new TextButton(labelI18N.get("menu.start"), this.getSkin(), "GreenButton");
		playButton.setWidth(200f);
		playButton.setHeight(109f);
		playButton.setPosition(275f, 18f);
		playButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				playDefaultClickSound();
				getGameMenu().requestMenu(GameLevelMenu.class);
			}
		});
		stage.addActor(playButton);
		this.addDragListenerDebug(playButton);
		
		TextButton creditsButton = new TextButton(labelI18N.get("menu.credits"), this.getSkin(), "YellowButton");
		creditsButton.setWidth(200f);
		creditsButton.setHeight(109f);
		creditsButton.setPosition(685f, 18f);
		creditsButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				GameLogModule.get().log(Level.INFO, "Options clicked");
				playDefaultClickSound();
				getGameMenu().requestMenu(GameCreditsMenu.class);
			}
		});
		stage.addActor(creditsButton);
		this.addDragListenerDebug(creditsButton);
		
		TextButton tutorialButton = new TextButton(labelI18N.get("menu.tutorial"), this.getSkin(), "YellowButton");
		tutorialButton.setWidth(200f);
		tutorialButton.setHeight(109f);
		tutorialButton.setPosition(685f, 132f);
		tutorialButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				GameLogModule.get().log(Level.INFO, "Options clicked");
				playDefaultClickSound();
				getGameMenu().requestMenu(TutorialMenu.class);
			}
		});
		stage.addActor(tutorialButton);
		this.addDragListenerDebug(tutorialButton);
		
		TextButton youtubeButton = new TextButton(labelI18N.get("menu.youtube"), this.getSkin(), "YellowButton");
		youtubeButton.setWidth(200f);
		youtubeButton.setHeight(109f);
		youtubeButton.setPosition(895f, 132f);
		youtubeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				GameLogModule.get().log(Level.INFO, "Options clicked");
				// The link comes from the i18n_files bundle and the game's OS layer opens it.
				String youTubePlayListLink = infoI18N.get("youtube.link.hardy");
				getGameMenu().getGame().getOs().browseTo(youTubePlayListLink);
			}
		});
		stage.addActor(youtubeButton);
		this.addDragListenerDebug(youtubeButton);
		
		TextButton exitButton = new TextButton(labelI18N.get("menu.exit"), this.getSkin(), "RedButton");
		exitButton.setWidth(200f);
		exitButton.setHeight(109f);
		exitButton.setPosition(895f, 18f);
		exitButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				playDefaultClickSound();
				// Setting EXIT_DIALOG matches what the back key does from RENDER_MENU, so
				// GameMenuState shows the exit dialog next update.
				getGameMenu().getGameMenuState().setState(GameMenuState.InternalGameMenuStates.EXIT_DIALOG);
			}
		});
		stage.addActor(exitButton);
		this.addDragListenerDebug(exitButton);
		
		TextButton endlessModeButton = new TextButton("Endless Run", this.getSkin(), "GreenButton");
		endlessModeButton.setWidth(200f);
		endlessModeButton.setHeight(109f);
		endlessModeButton.setPosition(480f, 18f);
		stage.addActor(endlessModeButton);
		endlessModeButton.addListener(new ClickListener(){
			@Override
			public void clicked(InputEvent event, float x, float y){
				// The click event is cancelled before the procedural game state is requested.
				event.cancel();
				playDefaultClickSound();
				getGameMenu().getGame().requestGameState(ProceduralGameState.class);
			}
		});
		this.addDragListenerDebug(endlessModeButton);
		
		//Add version in the right bottom
		Label lblVersion = new Label(this.getGameMenu().getGame().getVersionName(), this.getSkin(), "WhiteLabel16");
		// The label sits at the bottom right, 10 units from the edge and one label height up; it
		// ignores touches, so it never takes clicks.
		lblVersion.setPosition(stage.getWidth() - lblVersion.getWidth() - 10, lblVersion.getHeight());
		lblVersion.setTouchable(Touchable.disabled);
		stage.addActor(lblVersion);
		
		PlayerModelController playerModelController = this.getGameMenu().getGame().getPlayerModelController();
		// The listener is registered before lblCredits is created, so the label exists only once
		// this method finishes.
		playerModelController.addListener(this);
		PlayerModel player = playerModelController.getPlayerModel();
		lblCredits = new Label(player.getFormattedCredits(), this.getSkin(), "WhiteLabel28");
		// Centering uses the width of the first credit text; lblCredits stays 50 below the stage
		// top.
		lblCredits.setPosition(stage.getWidth()* 0.5f - lblCredits.getWidth() * 0.5f, stage.getHeight() - 50f);
		stage.addActor(lblCredits);
		
		//Create menu credit
		//Create image of credit icon
		TextureAtlas atlas = GameAssets.get().get("uiitems", TextureAtlas.class);
		TextureAtlas.AtlasRegion region = atlas.findRegion("AchievementCoin");
		Image imgCoin = new Image(region);
		imgCoin.setWidth(40f);
		imgCoin.setHeight(40f);
		// The 40 by 40 coin sits 50 units left of the credit label, at the label's height.
		imgCoin.setPosition(lblCredits.getX() - 50f, stage.getHeight() - 50f);
		stage.addActor(imgCoin);
		
		Clouds.CloudConfig c1 = new Clouds.CloudConfig("cloud80", 450f/1000f, 550f/1000f, 1.0f);
		Clouds.CloudConfig c2 = new Clouds.CloudConfig("cloud125",650f/1000f, 750f/1000f, 1.5f);
		Clouds.CloudConfig c3 = new Clouds.CloudConfig("cloud125",850f/1000f, 950f/1000f, 2.0f);
		Clouds.CloudConfig c4 = new Clouds.CloudConfig("cloud60", 550f/1000f, 650f/1000f, 0.8f);
		Clouds.CloudConfig c5 = new Clouds.CloudConfig("cloud40", 350f/1000f, 450f/1000f, 0.5f);
		// Five cloud configurations are handed to Clouds along with the virtual width and height.
		clouds = new Clouds(this.getVirtualWidth(), this.getVirtualHeight(), c1, c2, c3, c4, c5);
	}
	
	private boolean checkTutorialButtonClickedOnce(){
		Preferences pref = Gdx.app.getPreferences("hardy.preferences");
		return pref.getBoolean("hardy.pref.tutbtn_clicked_once", false);
	}
	
	@Override
	public void update(float delta){
		super.update(delta);
		
		// The base update runs first, then the clouds advance within rectViewPort.
		this.clouds.update(delta, this.rectViewPort);
	}
	
	@Override
	public void render(float delta){
		// The base menu renders first, then the clouds are drawn in their own batch pass, so they
		// appear over the stage widgets.
		super.render(delta);
		
		SpriteBatch batch = this.getGameMenu().getSpriteBatch();
		batch.begin();

		this.clouds.render(batch);
		
		batch.end();
	}

	private void animateButton(float delta, Button button){
		accDeltaBtnAnimation += delta * 1000f;
		float frameDelay = 25;
		
		if(accDeltaBtnAnimation >= frameDelay){
			accDeltaBtnAnimation = 0;
			
			if(this.scaleUpBtn){
				cntScaledBtn++;
				if(cntScaledBtn >= 5){
					scaleUpBtn = false;
					scaleBtn = 0.952381f; //reciprocal value of 1.05f
				}
			}
			else{
				cntScaledBtn--;
				if(cntScaledBtn <= 0){
					scaleUpBtn = true;
					scaleBtn = 1.05f;
				}
			}
			
			//scale button to scaleFactor
			button.setWidth(button.getWidth() * scaleBtn);
			button.setHeight(button.getHeight() * scaleBtn);
		}		
	}
	
	@Override
	protected String getSkinName() {
		return "uiskin";
	}
	
}
