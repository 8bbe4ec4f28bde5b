/*
 * Drives the main menu as a small state machine. onKey() moves between the six-row main list,
 * scrolling help and about text, a preferences page with sound and data-reset options, and exit
 * and quit confirmations. render() draws whichever page state names. A DialogBox overlays every
 * page and, while showing, receives all keys. loadImages() and loadTexts() are expected to run
 * before render() and tick(), and release() drops the images again.
 */
package unnamed;

import game.GameMIDlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class MenuScreen extends BaseScreen implements ScreenListener {
    
    private static final int STATE_MAIN      = 0;
    private static final int STATE_QUIT_GAME = 2;
    private static final int STATE_EXIT_GAME = 5;
    private static final int STATE_RESET     = 6;
    private static final int STATE_HELP      = 1;
    private static final int STATE_ABOUT     = 3;
    private static final int STATE_PREF      = 4;

    private Image   menuBack   = null;
    private Image   rowLabels = null;
    private Image   selectedRowLabels = null;
    private Image   menuWord      = null;
    private Image   titleWord     = null;    
    private static SpriteSheet arrow;
    private Image		logoImage=null;
    /**
     * Highlighted main-menu row, kept in 0..5 by wrap-around in onKey().
     */
    private int       selectedIndex;
    private static String[] helpLines = null;
    private static String[] aboutLines = null;
    /**
     * x and y of the first line of scrolling text; drawTextPanel() lowers y by 4 every frame and
     * resets it to two lines above the bottom.
     */
    private int[] textPos = new int[] { 10, ScreenCanvas.height - (FontHolder.lineHeight << 1) };
    /**
     * One of the STATE_ values; onKey() changes it and render() picks the page from it.
     */
    private int state;
    private Image background;
    /**
     * Selected preferences row, 0 for sound and 1 for reset, matching the indexes of optionLabels.
     */
    private int optionIndex;
    /**
     * True while the preferences page is asking to confirm a data reset; keys then go to the
     * confirm branch.
     */
    private boolean confirmReset;
    private String[] optionLabels;
    private GameMIDlet midlet;
    /**
     * Static, so only the very first MenuScreen load skips starting the menu music; every later
     * load starts it.
     */
    private static boolean firstLoad = true;
    private Image menuItemBack;
    private Image selectedRowBack;
    private Image rowBack;
    private int animFrame;
    private DialogBox dialog;

    
    public MenuScreen(PlayerData playerData) {
        super(playerData);
        int[] menuOrder = new int[] { 5, 0, 1, 2, 3, 4 };
        state = STATE_MAIN;
        confirmReset = false;        
        // Two preference rows; render() appends a sound-state suffix to entry 0.
        optionLabels = new String[] { "Âm thanh", "Kh\u01a1\u0309i ta\u0323o" };
        animFrame = 0;
        dialog = new DialogBox();
        optionIndex = 0;
    }
    
    public final void onKey(int keyCode) {
        // An open dialog takes every key, so the page underneath cannot change while it shows.
        if (dialog.isShowing()) {
            dialog.handleKey(keyCode);
            return;
        }
        if (state == STATE_HELP || state == STATE_ABOUT) {
            switch (keyCode) {
                case -7:
                    
                    state = STATE_MAIN;
                    break;
            }
        }
        else if (state == STATE_EXIT_GAME) {
            // Exit confirmation: key -7 returns to the main list, and key -6 moves on to the quit
            // page.
            switch (keyCode) {
            
            case -7:
               
               state = STATE_MAIN;
               logoImage = null;
               break;
            case -6:
            	System.out.println("keyIsExitGame");
               state = STATE_QUIT_GAME;
               return;
            }
	     	}

        else if (state == STATE_QUIT_GAME) {
            // Quit page: key -7 asks the manager to go back, and key -6 cleans up and exits the
            // MIDlet.
            switch (keyCode) {
            default:
                break;
            case -7:
               manager.back();
            	break;
            case -6:
               midlet=owner.getApp().getMidlet();
               midlet.cleanup();           
               midlet.exit();
               return;
          }
        }
        
        else if (state == STATE_RESET) {
            // The page reached from row 1: key -6 exits the MIDlet just as the quit page does, and
            // key -7 returns to the main list.
            switch (keyCode) {
            default:
                break;
            case -7:
               state = STATE_MAIN;
               break;
            case -6:
               midlet=owner.getApp().getMidlet();
               midlet.cleanup();           
               midlet.exit();
               return;
          }
        }
        else if (state == STATE_PREF) {
            // While a reset is pending, only -6 and -7 act, and both clear the flag; -6 also wipes
            // player data and shows dialog 4 with this screen as its listener.
            if (confirmReset) {
                switch (keyCode) {
                    default:
                        break;
                    case -7:
                        confirmReset = false;
                        break;
                    case -6:
                        confirmReset = false;                        
                        PlayerData.resetData();
                      	dialog.show("Thành công.", 4, this);    
                        break;
                }
            } else {
                switch (keyCode) {
                    default:
                        break;
                    case -7:
                        state = STATE_MAIN;
                        break;
                    case -5:
                        switch (optionIndex) {
                            case 0:                                
                                // Toggles sound in place; render() reads soundEnabled to show the
                                // current setting.
                                if (GameSession.getInstance().soundEnabled) {
                                	GameSession.getInstance().disableSound();
                                	
                                }
                                else {
                                	GameSession.getInstance().enableSound();                                    
                                }
                                
                                break;
                            case 1:                                
                                confirmReset = true;
                                break;
                        }
                        break;
                    case -2:
                    case -1:
                        // With two rows, 1 - optionIndex flips between 0 and 1, so up and down
                        // both move to the other row.
                        optionIndex = 1 - optionIndex;
                        break;
                }
            }
            
        } else {
            switch (keyCode) {
                default:
                    break;
            	case -1:
                case Canvas.KEY_NUM2:
                    selectedIndex--;
                    // Wraps from the top row to row 5 and, below, from row 5 back to 0.
                    if (selectedIndex < 0) {
                        selectedIndex = 5;
                    }
                    break;
                case -2:
                case Canvas.KEY_NUM8:
                    selectedIndex++;
                    if (selectedIndex >= 6) {
                        selectedIndex = 0;
                    }
                    break;
                case Canvas.KEY_NUM5:               
                case -5:
                    switch (selectedIndex) {
                        default:
                            break;
                        case 0:
                            // Row 0 leaves the menu through the manager and loads the cg music,
                            // playing it only when sound is on.
                            manager.switchTo(1, 9);
                            GameSession.getInstance().loadMusic("cg", -1);                            
                            if (GameSession.getInstance().soundEnabled) {
                             GameSession.getInstance().playMusic();
                            }
                            break;
                        case 1:
                        	state = STATE_RESET;
                        	break;
                        case 2:                            
                            confirmReset = false;
                            state = STATE_PREF;
                            break;
                        case 3:                            
                            HuongDanChoi();
                            break;
                        case 4:
                        	AboutScreen();
                            break;
                        case 5:
                            ThoatGame();
                            break;
                    }
                    break;
            }
        }
    }
    
    private void drawBackground(Graphics graphics) {
    	// Tiles one image four times: at the top-left with a mirrored copy beside it at x = width,
    	// then the same pair with its top at endY so the image's bottom meets the screen's bottom
    	// edge. The fill colour shows wherever the tiles do not reach.
    	int height =background.getHeight();
    	int width =background.getWidth();
    	ScreenCanvas.fillScreen(graphics, 0x1f3424);
        graphics.drawImage(background, 0, 0, Graphics.LEFT | Graphics.TOP);
        int endY = ScreenCanvas.height - height;
        ImageUtil.drawRegion(graphics, background, 0, 0, width, height, Sprite.TRANS_MIRROR, width,0, Graphics.LEFT | Graphics.TOP);
        graphics.drawImage(background, 0, endY, Graphics.LEFT | Graphics.TOP);
        ImageUtil.drawRegion(graphics, background, 0, 0, width, height, Sprite.TRANS_MIRROR, width, endY, Graphics.LEFT | Graphics.TOP);
    }
    
    private void drawTextPanel(Graphics graphics, String[] text) {
        drawBackground(graphics);
        ImageUtil.drawRegion(graphics, 237, 315, menuWord, 0, 30, 30,   15, Graphics.BOTTOM | Graphics.RIGHT);
        // Background and menu label are drawn even with no text; the scroll position then stays
        // put.
        if (text == null || text.length == 0) {
            return;
        }
        // Clips away 32 pixels at the top and bottom so the scrolling text stays out of the title
        // and soft-key areas.
        graphics.setClip(0, 32, ScreenCanvas.width, ScreenCanvas.height - 64);
        graphics.setColor(0xd9dc9a);
        graphics.setFont(FontHolder.font);
        for (int i = 0; i < text.length; i++) {
            graphics.drawString(text[i], textPos[0], textPos[1] + i * FontHolder.lineHeight, 0);
        }
        graphics.setClip(0, 0, ScreenCanvas.width, ScreenCanvas.height);
        // Each frame scrolls the block up 4 pixels, and once its bottom rises above y = 30 it
        // restarts near the screen bottom. With lineHeight 16 and 10 lines the block is 160 high,
        // so the reset comes when y drops below -130.
        textPos[1] -= 4;
        if (textPos[1] + text.length * FontHolder.lineHeight < 30) {
            textPos[1] = ScreenCanvas.height - (FontHolder.lineHeight << 1);
        }
    }
    
    public final void render(Graphics g) {
        switch (state) {
            default:
                break;
            case STATE_MAIN:
            	g.drawImage(menuBack, 0, 0, Graphics.TOP | Graphics.LEFT);
                g.drawImage(menuBack, 0, 0, 0);
                // Centred on a fixed 240 by 320 layout rather than the ScreenCanvas size.
                g.drawImage(menuItemBack, (240 - menuItemBack.getWidth()) >> 1, (320 - menuItemBack.getHeight()) >> 1, 0);
                for (int i = 0; i < 6; i++) {
                    // The selected row draws selectedRowBack behind the selectedRowLabels strip.
                    // Every other row uses rowBack with the rowLabels strip.
                    Image back = rowBack;
                    Image labels = rowLabels;
                    if (i == selectedIndex) {
                        back = selectedRowBack;
                        labels = selectedRowLabels;
                    }
                    // Six rows of equal height are stacked and centred vertically; with 30-pixel
                    // rows the first starts at (320 - 180) / 2 = 70 and row 2 at 130.
                    g.drawImage(back, (240 - back.getWidth()) >> 1, ((320 - back.getHeight() * 6) >> 1) + i * back.getHeight(), 0);
                    // The label strip holds six labels one above another, so band i is cut out and
                    // drawn 5 pixels below the top of row i.
                    int offsetHeight = labels.getHeight() / 6;                    
                    g.drawRegion(labels, 0, i * offsetHeight, labels.getWidth(), offsetHeight, Sprite.TRANS_NONE, (240 - labels.getWidth()) >> 1, ((320 - back.getHeight() * 6) >> 1) + i * back.getHeight() + 5, 0);
                }                
                break;
            case STATE_HELP:
                drawTextPanel(g, helpLines);
                g.setColor(0xfaf890);
                ImageUtil.drawRegion(g, ScreenCanvas.width >> 1, 7, titleWord, 0, 76, 28, 15, Graphics.HCENTER | Graphics.TOP);
                break;
            case STATE_QUIT_GAME:      
            try{
            	// The logo is loaded each time this page is drawn; a load failure is printed and
            	// the texts below are still drawn.
            	logoImage = ImageUtil.loadImage("/logo/last.png");
            	g.drawImage(logoImage, 0, 0, Graphics.TOP | Graphics.LEFT);
                
            }catch (Exception e) {
                e.printStackTrace();
				}
            	g.setColor(0xffffff);
            	g.drawString("Nhi\u00ea\u0300u \u0111i\u00ea\u0300u thu\u0301 vi\u0323", ScreenCanvas.width >>1, 110 , Graphics.TOP  |Graphics.HCENTER);
            	g.drawString("M\u01a1\u0300i ba\u0323n ghe\u0301 th\u0103m", ScreenCanvas.width >>1, 140, Graphics.TOP   |Graphics.HCENTER);
            	g.drawString("http://gameportal.example", ScreenCanvas.width >>1, 170, Graphics.TOP  |Graphics.HCENTER);
            	g.setColor(0xff0000);
            	g.drawString("Xác định", 0, ScreenCanvas.height -5	, Graphics.BOTTOM |Graphics.LEFT);
            	g.setColor(0xffffff);
            	g.drawString("Thoát", ScreenCanvas.width , ScreenCanvas.height - 5	, Graphics.BOTTOM|Graphics.RIGHT);
            	 break;
            case STATE_ABOUT:
                drawTextPanel(g, aboutLines);
                g.setColor(0xfaf890);
                ImageUtil.drawRegion(g, ScreenCanvas.width >> 1, 7, titleWord, 0, 91, 29,  15, Graphics.HCENTER | Graphics.TOP);
                break;
            case STATE_PREF:
                drawBackground(g);
                g.setFont(FontHolder.font);
                if (!confirmReset) {            
                    ImageUtil.drawRegion(g, 237, 311, menuWord, 0, 30,  30,   15, Graphics.BOTTOM | Graphics.RIGHT);
                    g.setClip(0, 0, 240, 320);                
                    for (int i = 0; i < optionLabels.length; i++) {
                        if (optionIndex == i) {
                            g.setColor(0xffffff);
                            // The marker sits at centre + (i - 1) * 40, so row 0 lands 40 pixels
                            // above the centre and row 1 at the centre, matching where each label
                            // is drawn.
                            g.drawString("<                 >", ScreenCanvas.width >> 1, (ScreenCanvas.height >> 1) + (i - 1) * 40, Graphics.TOP|Graphics.HCENTER);
                        } else {
                            g.setColor(0xfaf890);
                        }
                        if (i == 0) {                         
                            // The sound row shows its label plus a suffix chosen by the current
                            // soundEnabled value.
                            if (GameSession.getInstance().soundEnabled) {
                                g.drawString(optionLabels[i]+":M\u01a1\u0309", ScreenCanvas.width >> 1, (ScreenCanvas.height >> 1) - 40, Graphics.TOP|Graphics.HCENTER);
                            } else {
                                g.drawString(optionLabels[i]+":Đóng", ScreenCanvas.width >> 1, (ScreenCanvas.height >> 1) - 40,Graphics.TOP|Graphics.HCENTER);
                            }
                        } else {    
                            g.drawString(optionLabels[i], ScreenCanvas.width >> 1, ScreenCanvas.height >> 1, Graphics.TOP|Graphics.HCENTER);
                        }
                    }            
                } else {
                    // In confirm mode the options are replaced by a question and two soft-key
                    // labels cut from menuWord.
                    g.setColor(0xfaf890);
                    g.setFont(FontHolder.font);
                	g.drawString("Được khởi tạo ?", ScreenCanvas.width >> 1, ScreenCanvas.height >> 1,Graphics.TOP|Graphics.HCENTER);
                	ImageUtil.drawRegion(g, 3, 315, menuWord, 0, 75, 15, 15,  Graphics.BOTTOM | Graphics.LEFT);
                	ImageUtil.drawRegion(g, 237,315, menuWord, 15,75,15, 15, Graphics.BOTTOM|Graphics.RIGHT);
                }   
                g.setColor(0xfaf890);
                ImageUtil.drawRegion(g, ScreenCanvas.width >> 1, 7, titleWord, 0, 61, 29, 15, Graphics.HCENTER | Graphics.TOP);
                break;
            case STATE_EXIT_GAME:
            	drawBackground(g);                
            	g.setColor(0xd9dc9a);
            	g.drawString("Thoa\u0301t kho\u0309 tro\u0300 ch\u01a1i ?",ScreenCanvas.width >> 1, ScreenCanvas.height >> 1, Graphics.TOP | Graphics.HCENTER);
            	g.setColor(0xff0000);
            	g.drawString("Xác định", 0, ScreenCanvas.height - 5, Graphics.BOTTOM |Graphics.LEFT);
            	g.setColor(0xd9dc9a);
            	g.drawString("Hủy bỏ", ScreenCanvas.width , ScreenCanvas.height - 5, Graphics.BOTTOM|Graphics.RIGHT);
            	 
            	break;
            case STATE_RESET:
            	drawBackground(g);                
            	g.setColor(0xd9dc9a);
            	g.drawString("Thoa\u0301t kh\u1ecfi tr\u00f2 ch\u01a1i",ScreenCanvas.width >> 1, 110, Graphics.TOP | Graphics.HCENTER);
            	g.drawString("Thoa\u0301t",ScreenCanvas.width >> 1, 140, Graphics.TOP | Graphics.HCENTER);
            	g.setColor(0xff0000);
            	g.drawString("Xác nhận", 0, ScreenCanvas.height -4, Graphics.BOTTOM |Graphics.LEFT);
            	g.setColor(0xd9dc9a);
            	g.drawString("Quay trở lại", ScreenCanvas.width, ScreenCanvas.height -4, Graphics.BOTTOM|Graphics.RIGHT);
            	break;
        }
        // The dialog is painted last so it covers whatever page is current.
        if (dialog.isShowing()) {
            dialog.paint(g);
        }
    } 
    
    public final int getScreenId() {
        return 5;
    }
    
    public final void loadTexts() {
        // Both text arrays are static and built only when null, so wrapping to 200 pixels happens
        // once per run however many menus are created.
        if (helpLines == null) {
            helpLines = ImageUtil.wrapText("\"Tr\u01a1\u0323 giu\u0301p\" --$1.Thu\u0309 thu\u00e2\u0323t:$\u30101\u3011Chi\u1ebfm c\u00e1c \u0111\u1ecba \u0111i\u1ec3m chi\u1ebfn l\u01b0\u1ee3c.$\u30102\u3011Quan s\u00e1t h\u01b0\u01a1\u0301ng \u0111\u1ed1i ph\u01b0\u01a1ng di chuy\u00ea\u0309n.$\u30103\u3011N\u00e2ng c\u00e2\u0301p tha\u0301p\u3002$\u30104\u3011Va\u0300o mua tha\u0301p co\u0301 th\u00ea\u0309 ta\u0323m d\u01b0\u0300ng game \u3002$ $2.H\u01b0\u1edbng d\u1eabn\uff1a$\u3010Phi\u0301m \u0110H\u3011Di chuy\u1ec3n\u3002$\u3010M\u00ea\u0300m Tra\u0301i\u3011T\u01b0\u01a1ng \u01b0\u0301ng v\u01a1\u0301i giao di\u00ea\u0323n hi\u00ea\u0323n ha\u0300nh\u3002$\u3010M\u00ea\u0300m Pha\u0309i\u3011T\u01b0\u01a1ng \u1ee9ng v\u1edbi giao di\u1ec7n hi\u1ec7n h\u00e0nh\u3002$\u3010OK\u3011OK/X\u00e2y d\u1ef1ng/N\u00e2ng c\u1ea5p$\u3010*\u3011C\u00e1c t\u00ednh n\u0103ng d\u01b0\u1edbi c\u00f9ng c\u1ee7a menu chi\u1ebfn thu\u1eadt\u3002$\u3010#\u3011C\u00e1c t\u00ednh n\u0103ng c\u1ee7a vi\u1ec7c chuy\u1ec3n \u0111\u1ed5i chi\u1ebfn thu\u1eadt\u3002$\u30100\u3011Ti\u0301nh n\u0103ng \u0111\u0103\u0323c bi\u00ea\u0323t L\u01b0u \u00fd: co\u0301 th\u1eddi gian l\u00e0m ma\u0301t\u3002$\u30102/4/6/8\u3011Di chuy\u1ec3n\u3002",
                                                FontHolder.font, 200);
        }
        if (aboutLines == null) {            
            aboutLines = ImageUtil.wrapText("T\u00ean game:Th\u00ea\u0301 Chi\u00ea\u0301n Th\u01b0\u0301 II .Game \u0111\u01b0\u01a1\u0323c vi\u00ea\u0323t ho\u0301a b\u01a1\u0309i $: Minh Khoa. $ \u0110i\u1ec7n tho\u1ea1i : 0123456789. $ E -mail: dev@studio.example $ Phi\u00ean ba\u0309n: 1.0.0",
                                      FontHolder.font, 200);
        }
    }
    
    public final void loadImages() {
        // These six images share one try, so a failure leaves the rest of this group unloaded
        // while the second group below still loads.
        try {   
        	menuBack = ImageUtil.loadImage("/main/menuBack.png");
        	menuItemBack = ImageUtil.loadImage("/main/menuItemBack.png");
        	selectedRowLabels = ImageUtil.loadImage("/main/word2.png");
        	rowLabels = ImageUtil.loadImage("/main/word1.png");
        	rowBack = ImageUtil.loadImage("/main/wordback2.png");
        	selectedRowBack = ImageUtil.loadImage("/main/wordback1.png" );
        	            
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            
            arrow= new SpriteSheet("/main", "jiantou", true);            
            
            titleWord = ImageUtil.loadImage("/titleword.png");
            menuWord = ImageUtil.loadImageIfAbsent(menuWord, "/menu_word.png");
            background = ImageUtil.loadImage("/p2.png");
            // The first load ever skips the main music; every later load starts it, playing only
            // when sound is on.
            if (firstLoad) {
                firstLoad = false;
            } else {
               GameSession.getInstance().loadMusic("main", -1);               
                if (GameSession.getInstance().soundEnabled) {
                    GameSession.getInstance().playMusic();
                }
            }
           
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public final void tick() {
    	animFrame ++;
        // animFrame cycles from 0 up to two below the frame count of arrow's last animation; with
        // 5 frames it runs 1, 2, 3 and then resets to 0.
        if (animFrame >= arrow.getFrameCount(arrow.getAnimationCount() -1 ) -1) {
        	animFrame = 0;
        }
       
    }
    
    public final void release() {
        menuBack = null;        
        rowLabels = null;
        selectedRowLabels = null;        
        rowBack = null;
        selectedRowBack = null;
        background = null;
        titleWord = null;
        menuWord = null;
        menuItemBack = null;
        // arrow is static, so releasing it here clears it for every MenuScreen until loadImages()
        // builds it again.
        if (arrow != null) {
            arrow.release();
            arrow = null;
        }
        System.gc();
    }
    
    public final void onPointer(int type, int position) {
        
  	
    }
    private void HuongDanChoi(){
    	// Restarts the scroll two lines above the bottom so the help text enters from below.
    	textPos[1] = ScreenCanvas.height - (FontHolder.lineHeight << 1);
        state = STATE_HELP;    
        return;
    }
    private void AboutScreen(){
    	 // Same scroll reset as the help page, so the about text also starts from below.
    	 textPos[1] = ScreenCanvas.height - (FontHolder.lineHeight << 1);
         state = STATE_ABOUT;
       
        return;
    }
    private void ThoatGame(){
    	// Only asks for confirmation; leaving happens later from onKey().
    	state = STATE_EXIT_GAME;
        return;
    }

    /**
     * The menu's only dialog is a notice, so its closing needs no answer.
     */
    public final void onDialogResult(int id, int result) {
    }
    
    
   
    
}
