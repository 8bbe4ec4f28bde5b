/*
 * Runs a two-tab screen for spending honor points: an upgrade grid of four columns with five steps
 * each plus a right column of four purchases, and a unit guide that browses soldiers loaded from a
 * binary resource with their sprite sheets. loadImages must run before onEnter, because
 * loadSoldiers reads the size of askImage. onKey moves the cursor and opens DialogBox messages,
 * and a confirmed purchase comes back through onDialogResult, which raises a level or sets a flag
 * and deducts honor. render draws the current tab every frame and shares scrollOffset with onKey,
 * which rewinds it on each key. The soft key writes the levels and flags back to PlayerData, and
 * release drops every image and sprite.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Implements ScreenListener so that it can pass itself to dialog.show and receive the result in
 * onDialogResult.
 */
public final class UpgradeScreen extends BaseScreen implements ScreenListener {

   /**
    * Filled by loadSoldiers from "/2.soldier". Its length sizes soldierSprites and frameData and
    * is the modulus used by wrapIndex.
    */
   private Soldier[] soldiers;
   private SpriteSheet[] soldierSprites;
   /**
    * One row per soldier. Entry 0 packs the point of animation 2, frame 0. Entries 1.. pack the
    * point of each frame of animation 3, so a row is that frame count plus one long.
    */
   private int[][] frameData;
   /**
    * Advanced once per drawDetailPanel call while the unit is unlocked, and taken modulo the frame
    * count to pick the frame. Browsing to another unit resets it to 0 so the new animation starts
    * from its first frame.
    */
   private int frameTick = 0;
   /**
    * Index of the unit shown in the guide. It also indexes unitNames, unitTypes, unitLevels,
    * unitDescriptions and unlockedFlags.
    */
   private int selectedIndex = 0;
   private DialogBox dialog = new DialogBox();

   private Image arrowImage;
   /**
    * Set to 0 when browsing starts and kept within 0..4 by the left and right keys.
    */
   private int cursorRow;
   private Image coinImage;
   private Image moneyDigits;
   private Image askImage;
   private int imageHeight;
   private int imageWidth;
   private Image titleWordImage;
   /**
    * Loaded from PlayerData.getUnlockedUnits. A value of 1 shows the unit's sprite and text; any
    * other value shows askImage instead.
    */
   private byte[] unlockedFlags;
   private String[] unitNames = new String[]{"Bô\u0323 binh", "Lực lượng đặc biệt", "Cái chết đội", "Phun lính", "Tổng", "Tư lệnh Hải quân", "Cán tàu sân bay", "Xe máy", "xe tăng", "Xe bọc thép", "xe tăng lội nước", "Đa\u0301p xuô\u0301ng nhe\u0323 nha\u0300ng", "Tàu ngầm", "Khu trục", "\"Musashi\" chiến", "Lớn hạm USS Phượng Hoàng", "Fighter", "Bomber", "\"Sốc điện\" máy bay chiến đấu", "\"Zero\" máy bay chiến đấu"};
   private String[] unitTypes = new String[]{"Hình người lính", "Hình người lính", "Hình người lính", "Hình người lính", "Hình người lính", "Hình người lính", "Xe", "Xe", "Xe", "Xe", "Xe", "Tàu", "Tàu", "Tàu", "Tàu", "Tàu", "Máy bay", "Máy bay", "Máy bay", "Máy bay", "Máy bay"};
   private String[] unitLevels = new String[]{"Binh nhi\u0300", "trung cấp", "trung cấp", "trung cấp", "Nâng cao", "Nâng cao", "Binh nhi\u0300", "trung cấp", "trung cấp", "Nâng cao", "Nâng cao", "Binh nhi\u0300", "trung cấp", "trung cấp", "Nâng cao", "Nâng cao", "trung cấp", "trung cấp", "Nâng cao", "Nâng cao"};
   private String[] unitDescriptions = new String[]{"Các đơn vị phổ biến nhất của quân đội Nhật Bản, nhút nhát và xảo quyệt, ít máu khi chết.", "Quân đội Nhật Bản hoạt động đặc biệt lực lượng, không thể dễ dàng được tìm thấy, để vay dưới radar.", "Quân đội Nhật Bản chết, thanh kiếm samurai để làm vũ khí. Hơn một nửa số đồng đội của mình sẽ được chấn thương tấn công điên.", "Phun thuốc nổ toting binh sĩ trên chiến trường thường mang nhiệm vụ quan trọng.", "Nhật Bản chỉ huy lực lượng viễn chinh.", "Cao cấp hải quân Nhật Bản, ông sẽ bị giết bởi một phần thưởng lớn.", "Quân đội Nhật Bản trong việc cung cấp xe bọc thép.", "Quân đội Nhật Bản sáng cơ, nhanh chóng hành động, có thể mang theo hai. .", "Nhật Bản xe tăng, quân đội chính đơn vị chiến đấu cơ.", "Quân đội Nhật Bản với vũ khí và xe quân sự với bảo vệ áo giáp. Có một quốc phòng mạnh mẽ.", "Lực lượng Hải quân vận chuyển an toàn từ bến tàu đến bờ biển.", "Nhật Bản hạ cánh vận chuyển lực lượng và vũ khí và trang thiết bị của họ trong hoạt động hạ cánh hạ cánh tàu biển trực tiếp.", "Hải quân Nhật Bản lặn dưới nước trong một loại năng lượng, chống tàu, xảo quyệt, hành động, không thể thoát khỏi các cuộc tấn công ngư lôi, cho vay dưới radar.", "Nhật Bản đa mục đích tàu, tên lửa dựa, ngư lôi và súng là vũ khí chính, với một loạt các khả năng chiến đấu của tàu chiến cỡ trung bình.", "Nhật Bản gọi là \"unsinkable tàu\", trớ trêu thay, trong trận chiến nổi tiếng của vịnh Leyte trong chìm lớn của lực lượng Mỹ.", "Hải quân Nhật Bản tàu sân bay được xây dựng để thiết kế quốc phòng ưu tiên cao nhất là khác nhau từ máy bay khác.", "Chính các đơn vị chiến đấu của Không quân Nhật Bản, bay hiệu suất, tính linh hoạt, hỏa lực.", "Với một cuộc tấn công mạnh mẽ, tầm xa, tải trọng và đặc điểm khác của lực lượng Nhật Bản tấn công không khí trên không của các mô hình chính.", "Được phát triển cho Hải quân Nhật Bản tham gia các máy bay ném bom hạng nặng được sử dụng bởi quân đồng minh sự hình thành của cao tốc độ đánh chặn. Cánh quạt được cài đặt trong thân máy bay phía sau đẩy để khởi động.", "Chiến tranh thế giới II , máy bay chiến đấu, chiến tranh Thái Bình Dương của Hải quân Nhật Bản của chính máy bay chiến đấu."};
   private SpriteSheet upgradeSprite;
   private static final int baseIndex = 0;
   private static final int yOffset = -10;
   private static final int baseValue = 0;
   private static final int baseCount = 0;
   /**
    * Layout of the upgrade grid: column c, row r has its bullet at (gridX + columnSpacing * c,
    * gridY + rowSpacing * r). For example, column 2, row 1 is at (109, 96).
    */
   private int gridX = 31;
   private int gridY = 85 + yOffset;
   private int columnSpacing = 39;
   private int rowSpacing = 21;
   /**
    * The right column and the level-flag row share rowSpacing and columnSpacing with the grid.
    */
   private int rightColumnX = 191;
   private int rightRowY = 80 + yOffset;
   private int levelColumnX = 33;
   private int levelRowY = 169 + yOffset;
   /**
    * Starting values only: loadImages recomputes the text box from the image sizes.
    */
   private int textX = 26;
   private int textY = 202;
   private int textWidth = 140;
   private int textHeight = 30;
   private Image flagImage = null;
   private Image honorImage = null;
   private Image bulletImage = null;
   private Image lineImage = null;
   private Image wordImage = null;
   private Image panelImage = null;
   private Image menuWordImage = null;
   /**
    * Per column, the index of the next row that can be bought; rows below it are already bought.
    * loadSoldiers replaces these defaults with the saved values. A level above 4 means the column
    * is complete, and on exit that unlocks a unit.
    */
   private int[] upgradeLevels = new int[]{1, 2, 4, 5};
   /**
    * One flag per right-column row, where 1 means bought. loadSoldiers replaces these defaults
    * with the saved values.
    */
   private byte[] purchasedFlags = new byte[]{0, 1, 0, 1};
   /**
    * 0..3 are the upgrade columns and 4 is the right column.
    */
   private int selectedColumn = 0;
   /**
    * -1 puts the cursor on the tab bar. Rows 0..3 are grid cells, and row 4 is the flag row under
    * columns 0..3; the right column stops at row 3.
    */
   private int selectedRow = 0;
   // 0 = upgrade grid, 1 = unit guide
   private int mode = 0;
   /**
    * -1 means the guide's tab bar has focus, and 1 means units are being browsed.
    */
   private int subMode = -1;
   /**
    * Indexed by column 0..3. render appends a percentage to the name.
    */
   private String[] upgradeNames = new String[]{"Tawi lực tăng", "Tháp tốc độ tấn công", "Tháp phạm vi tấn công tăng", "Cơ sở để cải thiện máu"};
   /**
    * Indexed by right-column row 0..3.
    */
   private String[] upgradeDescriptions = new String[]{"Spore gia tăng đến 5 tới", "Torpedo tháp tăng lên đến 5", "Tháp cháy lên đến cấp 4", "Tháp tên lửa tăng lên đến 5"};
   /**
    * Indexed by column and shown when the cursor is on the flag row.
    */
   private String[] skillDescriptions = new String[]{"Tìm hiểu chiến thuật pháo sáng, bạn có thể mượn những kẻ thù vô hình đầy đủ trong vòng", "Hiệp hội của các chiến thuật đàn áp lửa, vì vậy hành động toàn màn hình để ngăn chặn đối phương trong 8 giây", "Hội bom chiến thuật, đối phương sẽ tiếp tục được đầy đủ các thiệt hại cháy: tổng số máu mỗi giây trừ đi 6% BOSS đơn vị thiệt hại một nửa trong 10 giây.", "Tìm hiểu chiến thuật phòng thủ tuyến trên, 8% giá trị của cuộc sống mỗi giây trong 5 giây"};
   /**
    * Counts drawDetailPanel calls and drives the selection-frame blink.
    */
   private int blinkTick;
   /**
    * Indexed by selectedRow + 1, so grid rows 0..3 read entries 1..4. For example, row 2 reads 12.
    * Column 3 reads percentSteps2 instead, where row 2 reads 15.
    */
   public static final int[] percentSteps = new int[]{0, 5, 7, 12, 15};
   public static final int[] percentSteps2 = new int[]{0, 5, 10, 15, 20};
   /**
    * Counts drawWrappedText calls since the last key press; the text rises scrollStep pixels per
    * count. onKey sets it to 0, and overflowing text sets it to -5 when it restarts.
    */
   private int scrollOffset;
   private int scrollStep = 1;
   /**
    * Entry 0 is the help for the upgrade tab and entry 1 the help for the guide, each shown once
    * by render.
    */
   private static String[] helpMessages = new String[]{"Pho\u0300ng chiến tranh được chia thành [tư\u0300ng chuô\u0303i ] và [cơ sở để nâng cấp]. Nâng cấp giao diện cơ sở, việc phân phối một số điểm thuộc tính, tương ứng với khả năng khác nhau để tăng cường và nâng cấp. Chia thành tháp của quyền lực, phạm vi, tốc độ, sức chịu đựng, chiến thuật liên quan đến cấp độ của tháp và một số hạn chế đặc biệt. Cần phải tiêu thụ một số điểm danh dự để thêm các đặc tính này, chúng ta cũng nên làm theo các chuô\u0303i để nâng cấp. Điểm danh dự có thể loại bỏ các đơn vị tinh nhuệ của đối phương [], hoa\u0300n tha\u0300nh [nhiệm vụ] để có được đầy đủ tiê\u0300n va\u0300 tôn vinh.", "Hướng dẫn mu\u0323c có chứa các đối thu\u0309 đa\u0303 gặp phải trong quá khứ chiến đấu, chỉ có một sự hiểu biết tốt hơn vê\u0300 đô\u0301i phương mơ\u0301i dê\u0303 da\u0300ng giành chiến thắng trong trận chiến tiếp theo."};

   public UpgradeScreen(PlayerData playerData) {
      super(playerData);
   }

   /**
    * The image is a vertical strip of four equal cells, and cell picks 0..3. For example, an 80
    * px image gives 20 px cells, and cell 2 starts at y = 40.
    */
   private void drawHonorSegment(Graphics g, int x, int y, int cell) {
      int width = this.honorImage.getWidth();
      int height = this.honorImage.getHeight() / 4;
      ImageUtil.drawRegion(g, x, y, this.honorImage, 0, height * cell, width, height, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Same four-cell vertical strip as drawHonorSegment. render uses cell 0 for bought rows, 1 for
    * the next buyable row, 2 for locked rows and 3 for the cursor.
    */
   private void drawBulletSegment(Graphics g, int x, int y, int cell) {
      int width = this.bulletImage.getWidth();
      int height = this.bulletImage.getHeight() / 4;
      ImageUtil.drawRegion(g, x, y, this.bulletImage, 0, height * cell, width, height, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * A horizontal strip of four cells. For example, a 120 px wide image gives 30 px cells, and
    * cell 3 starts at x = 90. render uses cell 0 for a complete column, 1 for level 4, 2 for lower
    * levels and 3 for the cursor.
    */
   private void drawFlagSegment(Graphics g, int x, int y, int cell) {
      int width = this.flagImage.getWidth() / 4;
      int height = this.flagImage.getHeight();
      ImageUtil.drawRegion(g, x, y, this.flagImage, width * cell, 0, width, height, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * A horizontal strip of four cells. render draws cells 0 and 2 beside bought rows and cells 1
    * and 3 beside every other row.
    */
   private void drawLineSegment(Graphics g, int x, int y, int cell) {
      int width = this.lineImage.getWidth() / 4;
      int height = this.lineImage.getHeight();
      ImageUtil.drawRegion(g, x, y, this.lineImage, width * cell, 0, width, height, Graphics.TOP | Graphics.LEFT);
   }

   /**
    * Draws the guide tab: the two arrows, the selected unit centred on y = 106, both neighbours,
    * the selection frame and the bottom bar.
    */
   private void drawDetailPanel(Graphics g) {
      int arrowWidth = this.arrowImage.getWidth() / 2;
      int arrowHeight = this.arrowImage.getHeight();
      // arrowImage holds a left and a right arrow side by side. Both are centred in a 60 px band
      // starting at y = 85; for example, a 20 px tall arrow sits at y = 105.
      int arrowY = 85 + (60 - arrowHeight) / 2;
      ImageUtil.drawRegion(g, 11, arrowY, this.arrowImage, 0, 0, arrowWidth, arrowHeight, Graphics.TOP | Graphics.LEFT);
      ImageUtil.drawRegion(g, 229 - arrowWidth, arrowY, this.arrowImage, arrowWidth, 0, arrowWidth, arrowHeight, Graphics.TOP | Graphics.LEFT);
      // Filled by whichever branch runs below. It then places the neighbours and the selection
      // frame, so a locked unit is framed at the size of askImage.
      int[] frameSize = new int[2];
      // Used as the modulus on the next branch, so an unlocked unit's animation 1 needs at least
      // one frame.
      int frameCount = this.soldierSprites[this.selectedIndex].getFrameCount(1);
      if(this.unlockedFlags[this.selectedIndex] == 1) {
         frameSize = this.soldierSprites[this.selectedIndex].getFrameSize(1, 0);
         this.soldierSprites[this.selectedIndex].drawFrame(g, 1, this.frameTick % frameCount, ScreenCanvas.width >> 1, 106 + (frameSize[1] >> 1));
         ++this.frameTick;
         g.setColor(0xfef1bc);
         // The fields are joined with "$" markers and laid out in a 176 by 80 box at (34, 153).
         this.drawWrappedText(new StringBuffer().append("Tên:").append(this.unitNames[this.selectedIndex]).append("$vũ khí").append(this.unitTypes[this.selectedIndex]).append("$Level:").append(this.unitLevels[this.selectedIndex]).append("$Mô tả:").append(this.unitDescriptions[this.selectedIndex]).toString(), 176, 80, 34, 153, g);
      } else {
         frameSize[0] = this.imageWidth;
         frameSize[1] = this.imageHeight;
         // BOTTOM anchoring at 106 + half the height puts the image's centre on y = 106, the same
         // centre drawSelectionFrame uses.
         g.drawImage(this.askImage, ScreenCanvas.width >> 1, 106 + (frameSize[1] >> 1), Graphics.BOTTOM | Graphics.HCENTER);
         g.setColor(0xfef1bc);
         g.drawString("Chưa mở", 34, 153, 0);
      }

      // The neighbours wrap modulo 20. For example, selectedIndex 0 shows unit 1 at x = 186 on the
      // right and unit 19 at x = 54 on the left, each 9 px below the main unit.
      int next = (this.selectedIndex + 1) % 20;
      if(this.unlockedFlags[next] == 1) {
         this.soldierSprites[next].drawFrame(g, 2, 0, 186, 115 + (frameSize[1] >> 1));
      } else {
         g.drawImage(this.askImage, 186, 115 + (frameSize[1] >> 1), Graphics.BOTTOM | Graphics.HCENTER);
      }

      int previous = (this.selectedIndex - 1 + 20) % 20;
      if(this.unlockedFlags[previous] == 1) {
         this.soldierSprites[previous].drawFrame(g, 2, 0, 54, 115 + (frameSize[1] >> 1));
      } else {
         g.drawImage(this.askImage, 54, 115 + (frameSize[1] >> 1), Graphics.BOTTOM | Graphics.HCENTER);
      }

      // While browsing, the frame is drawn only when this counter is even, so it shows every other
      // frame. On the tab bar it is drawn every frame.
      ++this.blinkTick;
      // the frame blinks while a unit is being browsed
      if(this.subMode < 0 || this.blinkTick % 2 == 0) {
         drawSelectionFrame(g, frameSize, 20);
      }

      // Right label cell 0, so only the left label is drawn.
      drawBottomBar(g, 7, 0);
   }

   /**
    * Draws four L-shaped corners, with 6 px arms 2 px thick, 2 px outside a box of the frame size
    * centred on x = ScreenCanvas.width / 2, y = 106. For example, a 40 px wide frame on a 240 px
    * screen puts the left edge at 98 and the right edge at 142.
    */
   private static void drawSelectionFrame(Graphics g, int[] frameSize, int i2) {
      // The box extends half the frame size from the centre, plus a 2 px gap, and each corner
      // piece starts 2 px further out.
      int halfWidth = frameSize[0] >> 1;
      int left = (ScreenCanvas.width >> 1) - halfWidth - 2;
      int right = (ScreenCanvas.width >> 1) + halfWidth + 2;
      int halfHeight = frameSize[1] >> 1;
      int top = 106 - halfHeight - 2;
      int bottom = 106 + halfHeight + 2;
      g.setColor(0xffffff);
      g.fillRect(left - 2, top - 2, 6, 2);
      g.fillRect(left - 2, top - 2, 2, 6);
      g.fillRect(right - 4, top - 2, 6, 2);
      g.fillRect(right, top - 2, 2, 6);
      g.fillRect(left - 2, bottom, 6, 2);
      g.fillRect(left - 2, bottom - 4, 2, 6);
      g.fillRect(right - 4, bottom, 6, 2);
      g.fillRect(right, bottom - 4, 2, 6);
   }

   /**
    * Steps through the soldiers with wrap-around: (index + step + length) % length. With 20
    * soldiers, wrapIndex(0, -1) is 19 and wrapIndex(19, 1) is 0. With no soldiers, index comes back
    * unchanged.
    */
   private int wrapIndex(int index, int step) {
      if(0 >= this.soldiers.length) {
         return index;
      } else {
         return (index + step + this.soldiers.length) % this.soldiers.length;
      }
   }

   private byte[] loadBytes(String path) {
      try {
         DataInputStream dataInputStream = new DataInputStream(this.getClass().getResourceAsStream(path));
         byte[] byteArray = new byte[30720];
         // Reads in 30720-byte chunks until the end, then copies to an array of exactly the length
         // read. An empty stream makes read return -1, and the negative array size lands in
         // the catch. A missing resource also lands in the catch. Either way the result is null.
         int length = dataInputStream.read(byteArray);
         // Collects every chunk, starting with the one already read, so a resource longer than one
         // buffer is still read whole.
         ByteArrayOutputStream collected = new ByteArrayOutputStream();
         for (int n = length; n > 0; n = dataInputStream.read(byteArray)) {
            collected.write(byteArray, 0, n);
         }
         dataInputStream.close();
         // For example, a 40000-byte resource arrives in more than one read; byteArray becomes the
         // 40000 collected bytes and length becomes 40000.
         if (length > 0) {
            byteArray = collected.toByteArray();
            length = byteArray.length;
         }
         byte[] bytes = new byte[length];
         System.arraycopy(byteArray, 0, bytes, 0, length);
         return bytes;
      } catch (Exception exception) {
         (new StringBuffer()).append("Đang kho\u0301a").append(path);
         return null;
      }
   }

   public final int getStateId() {
      return 5;
   }

   /**
    * Parses the soldier file: a 4-byte header, one byte and one readNext value discarded, then a
    * count byte and that many records. After that it loads a sprite sheet per soldier and copies
    * the saved upgrade state.
    */
   public final void loadSoldiers() {
      byte[] bytesFromFile;
      if((bytesFromFile = this.loadBytes("/2.soldier")) != null) {
         ByteReader byteReader = new ByteReader(bytesFromFile);
         byteReader.skip(4);
         byteReader.readByte();
         byteReader.readNext();
         // The count is a signed byte, so it must be 0..127 to allocate the array.
         byte soldierCount = byteReader.readByte();
         // Stored in a static field, so the Soldier class sees the same count.
         Soldier.count = soldierCount;
         this.soldiers = new Soldier[soldierCount];

         for(int i = 0; i < soldierCount; ++i) {
            this.soldiers[i] = new Soldier();
            // Each Soldier consumes its own record from the shared reader, so the records must
            // follow one another in file order.
            this.soldiers[i].read(byteReader);
         }
      }
      this.soldierSprites = new SpriteSheet[this.soldiers.length];
      this.frameData = new int[this.soldiers.length][];
      // Starting at 0 and stepping with wrapIndex visits each index once and stops when the index
      // wraps back to 0. With no soldiers, the first array access throws and the loop ends in the
      // catch.
      int index = 0;

      try {
         do {
            // Already loaded sprite sheets are kept, so only empty slots load a sheet.
            if(this.soldierSprites[index] == null) {
               this.soldierSprites[index] = new SpriteSheet("/soldier", (new StringBuffer()).append("soldier").append(index).toString(), true);
               this.frameData[index] = new int[this.soldierSprites[index].getFrameCount(3) + 1];
               int[] point = this.soldierSprites[index].getFramePoint(2, 0);
               // x in the high half, y in the low half
               this.frameData[index][0] = (point[0] << 16) + point[1];

               // For example, a point (12, 30) packs to 12 * 65536 + 30 = 786462, so a y value
               // stays separable only while it fits in the low 16 bits.
               for(int idx = 1; idx < this.frameData[index].length; ++idx) {
                  point = this.soldierSprites[index].getFramePoint(3, idx - 1);
                  this.frameData[index][idx] = (point[0] << 16) + point[1];
               }
            }
         } while((index = this.wrapIndex(index, 1)) != 0);
      } catch (Exception ex) {
         ex.printStackTrace();
      }
      // These are the arrays onDialogResult changes and the soft key saves back.
      this.upgradeLevels = PlayerData.getUpgradeLevels();
      this.purchasedFlags = PlayerData.getPurchasedFlags();
      // Cached so drawDetailPanel can size locked units; askImage must already be loaded by
      // loadImages.
      this.imageHeight = this.askImage.getHeight();
      this.imageWidth = this.askImage.getWidth();
      this.unlockedFlags = PlayerData.getUnlockedUnits();
      // Every entry to the screen starts on the upgrade tab.
      this.mode = 0;
   }

   /**
    * Loads the screen's images and reports five progress steps along the way. A failing load skips
    * everything after it, leaving those fields null.
    */
   public final void loadImages() {
      LoadingProgress progress = GameHolder.getLoadingProgress();

      try {
         this.flagImage = ImageUtil.loadImage("/main/upgradeFlag.png");
         progress.step();
         this.honorImage = ImageUtil.loadImage("/main/upgradeHonor.png");
         progress.step();
         this.bulletImage = ImageUtil.loadImage("/main/upgradeBullet.png");
         this.lineImage = ImageUtil.loadImage("/main/upgradeLine.png");
         progress.step();
         this.wordImage = ImageUtil.loadImage("/main/upgradeWord.png");
         this.upgradeSprite = new SpriteSheet("/main", "upgrade", false);
         progress.step();
         this.panelImage = ImageUtil.loadImage("/p2.png");
         progress.step();
         this.menuWordImage = ImageUtil.loadImage("/menu_word.png");
         this.arrowImage = ImageUtil.loadImage("/arrow.png");
         this.coinImage = ImageUtil.loadImage("/iconm.png");
         this.moneyDigits = ImageUtil.loadImage("/num_money.png");
         this.askImage = ImageUtil.loadImage("/ask.png");
         this.titleWordImage = ImageUtil.loadImage("/titleword.png");
         // The text box sits 1 px below the coin row and spans the 240 px width less a 27 px
         // margin on each side. For example, a 20 px coin gives textY = 159 + 20 + 1 = 180, and
         // with a 40 px panel the height is 320 - 180 - 40 - 2 = 98.
         this.textY = this.levelRowY + this.coinImage.getHeight() + 1;
         this.textX = 27;
         this.textWidth = 240 - (this.textX << 1);
         this.textHeight = 320 - this.textY - this.panelImage.getHeight() - 2;
      } catch (Exception exception) {
         exception.printStackTrace();
      }
   }

   public final void onEnter() {
     super.onEnter();
     // Parsing soldiers here means the guide and the saved levels are reloaded on each entry.
     loadSoldiers();
   }

   /**
    * Drops every image and sprite and clears the shared ResourceManager and ImageUtil caches.
    * loadImages has to run again before render is used.
    */
   public final void release() {
      this.flagImage = null;
      this.honorImage = null;
      this.bulletImage = null;
      this.lineImage = null;
      this.wordImage = null;
      if(this.upgradeSprite != null) {
         this.upgradeSprite.release();
         this.upgradeSprite = null;
      }

      this.panelImage = null;
      this.menuWordImage = null;
      this.arrowImage = null;
      this.coinImage = null;
      this.moneyDigits = null;
      this.askImage = null;
      this.titleWordImage = null;
      this.soldiers = null;
      if(this.soldierSprites != null) {
         for(int i = 0; i < this.soldierSprites.length; ++i) {
            if(this.soldierSprites[i] != null) {
               this.soldierSprites[i].release();
               this.soldierSprites[i] = null;
            }
         }

         this.soldierSprites = null;
      }

      ResourceManager.getInstance().releaseAll();
      ImageUtil.clearCache();
   }

   /**
    * Empty: frame-based animation advances inside render through drawDetailPanel and
    * drawWrappedText.
    */
   public final void update(int i) {
   }

   /**
    * Dialog callback. It acts only on dialog 0 with bit 8 set in the result. The confirm dialog is
    * opened with flags 24, which carry that bit. The notice dialogs use 4, which does not.
    */
   public final void onDialogResult(int id, int result) {
      if(id == 0 && (result & 8) == 8) {
         // onKey offers confirmation only when selectedRow equals the column's level, so the
         // increment buys exactly that row. The cursor cannot move while the dialog shows, because
         // onKey routes every key to the dialog.
         if(this.selectedColumn >= 0 && this.selectedColumn < 4) {
            this.upgradeLevels[this.selectedColumn]++;
            // Costs must match the ones quoted in onKey. A column cell costs 10 + 5 * row,
            // so row 0 costs 10 and row 4 costs 30. A right-column cell costs 15 + 5 * row, so row
            // 3 costs 30.
            PlayerData.setHonor(PlayerData.getHonor() - (this.selectedRow * 5 + 10));
            PlayerData.save();
        } else if(this.selectedColumn == 4) {
            // The right column cannot be bought twice, because onKey refuses rows already flagged.
            this.purchasedFlags[this.selectedRow] = 1;
            PlayerData.setHonor(PlayerData.getHonor() - (this.selectedRow * 5 + 15));
            PlayerData.save();
         }
      }
   }

   /**
    * Handles keys for both tabs. The negative codes are the device's navigation and soft keys,
    * with -7 buying the selected cell and -6 leaving the screen.
    */
   public final void onKey(int keyCode) {
      if(this.dialog.isShowing()) {
         this.dialog.handleKey(keyCode);
      } else {
         if(this.mode == 0) {
            // On the tab bar, left and right switch tabs. The negative codes are the device's
            // arrow and soft keys.
            if(this.selectedRow < 0 && (keyCode == -3 || keyCode == -4 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6)) {
               this.mode = 1;
            } else {
               // Rewinds the description scroll so the text of the newly selected cell starts from
               // the top.
               this.scrollOffset = 0;
               switch(keyCode) {
               case -7:
                  // Nothing happens on the tab bar.
                  if(this.selectedRow >= 0) {
                     if(this.selectedColumn >= 0 && this.selectedColumn < 4) {
                        // Only the row equal to the column's level can be bought. For example, at
                        // level 2, row 3 reports locked, row 1 reports already bought and row 2
                        // goes on to the cost check.
                        if(this.selectedRow - this.upgradeLevels[this.selectedColumn] > 0) {
                           this.dialog.show(1, "Chưa mở", 4, this);
                           break;
                        }

                        if(this.selectedRow - this.upgradeLevels[this.selectedColumn] < 0) {
                           this.dialog.show(1, "Đã được nâng cấp trên", 4, this);
                           break;
                        }
                     }

                     if(this.selectedColumn == 4) {
                        if(this.purchasedFlags[this.selectedRow] == 1) {
                           this.dialog.show(1, "Đã được nâng cấp từ!", 4, this);
                           break;
                        }

                        // Right-column row r needs all four columns at level r + 1 or more. render
                        // uses the same rule for state 1.
                        if(this.upgradeLevels[0] < this.selectedRow + 1 || this.upgradeLevels[1] < this.selectedRow + 1 || this.upgradeLevels[2] < this.selectedRow + 1 || this.upgradeLevels[3] < this.selectedRow + 1) {
                           this.dialog.show(1, "Chưa mở !", 4, this);
                           break;
                        }
                     }

                     // The flag row, row 4 of columns 0..3, costs 30 under the column formula.
                     String message = null;
                     int cost = 0;
                     if(this.selectedColumn < 4) {
                        cost = 10 + this.selectedRow * 5;
                     }

                     if(this.selectedColumn == 4) {
                        cost = 15 + this.selectedRow * 5;
                     }

                     // Honor exactly equal to the cost is enough. For example, 20 honor buys row 2
                     // of a column, which costs 20.
                     if(cost > PlayerData.getHonor()) {
                        message = (new StringBuffer()).append("Cần tôn vinh").append(cost).append(". Danh dự là không đủ!").toString();
                        this.dialog.show(1, message, 4, this);
                     } else {
                        message = (new StringBuffer()).append("Cần tôn vinh").append(cost).append(". Để nâng cấp?").toString();
                        // Only this dialog uses id 0 and flags 24, so it alone reaches the
                        // purchase code in onDialogResult; the notices use id 1.
                        this.dialog.show(0, message, 24, this);
                     }
                  }
                  break;
               case -4:
               case Canvas.KEY_NUM6:
                  // Moving right stops at the right column, and it is refused from the flag row of
                  // column 3 because the right column has no row 4.
                  if((this.selectedRow != 4 || this.selectedColumn != 3) && this.selectedColumn < 4) {
                     ++this.selectedColumn;
                  }
                  break;
               case -3:
               case Canvas.KEY_NUM4:
                  if(this.selectedColumn > 0) {
                     --this.selectedColumn;
                  }
                  break;
               case -2:
               case Canvas.KEY_NUM8:
                  // Moving down stops at row 4, or at row 3 in the right column.
                  if((this.selectedColumn != 4 || this.selectedRow != 3) && this.selectedRow < 4) {
                     ++this.selectedRow;
                  }
                  break;
               case -1:
               case Canvas.KEY_NUM2:
                  // Moving up from row 0 reaches -1, the tab bar, where left and right switch tabs
                  // instead.
                  if(this.selectedRow >= 0) {
                     --this.selectedRow;
                  }
               }
            }
         } else if(this.subMode < 0) {
            // The guide's tab bar: left or right returns to the upgrade tab, and down starts
            // browsing units.
            if(keyCode == -3 || keyCode == -4 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM6) {
               this.mode = 0;
            } else if(keyCode == -2 || keyCode == Canvas.KEY_NUM8) {
               this.subMode = 1;
               this.cursorRow = 0;
            }
         } else {
            // While browsing, left and right step selectedIndex with wrap-around and restart the
            // animation and scroll, and up returns focus to the tab bar.
            switch(keyCode) {
            case -4:
            case Canvas.KEY_NUM6:
               this.scrollOffset = 0;
               this.frameTick = 0;
               if(this.cursorRow < 4) {
                  ++this.cursorRow;
               } else {
                  this.cursorRow = 4;
               }

               this.selectedIndex = this.wrapIndex(this.selectedIndex, 1);
               break;
            case -3:
            case Canvas.KEY_NUM4:
               this.scrollOffset = 0;
               this.frameTick = 0;
               if(this.cursorRow > 0) {
                  --this.cursorRow;
               } else {
                  this.cursorRow = 0;
               }

               this.selectedIndex = this.wrapIndex(this.selectedIndex, -1);
               break;
            case -1:
            case Canvas.KEY_NUM2:
               this.subMode = -1;
            }
         }

         // soft key: store the upgrades and leave the screen
         if(keyCode == -6) {
            GameSession.leave();
            GameSession.returnToMenu();
            SoundPlayer.play(1, 5);
            PlayerData.saveUpgradeLevels(this.upgradeLevels);

            // A column above level 4 has its flag row bought. Columns 0, 1, 2 and 3 call
            // setUnlocked with 3, 4, 1 and 5.
            for(int column = 0; column < this.upgradeLevels.length; ++column) {
               if(this.upgradeLevels[column] > 4) {
                  switch(column) {
                  case 0:
                     PlayerData.setUnlocked(3, 1);
                     break;
                  case 1:
                     PlayerData.setUnlocked(4, 1);
                     break;
                  case 2:
                     PlayerData.setUnlocked(1, 1);
                     break;
                  case 3:
                     PlayerData.setUnlocked(5, 1);
                  }
               }
            }

            PlayerData.savePurchasedFlags(this.purchasedFlags);
         }

      }
   }

   /**
    * While a dialog is showing, it replaces the whole screen.
    */
   public final void render(Graphics g) {
      if(this.dialog.isShowing()) {
         this.dialog.paint(g);
      } else {
         ScreenCanvas.fillScreen(g, 0x293a2c);
         int panelHeight = this.panelImage.getHeight();
         int panelWidth = this.panelImage.getWidth();
         g.drawImage(this.panelImage, 0, 0, Graphics.TOP | Graphics.LEFT);
         // The top bar is drawn at y = 0 and the bottom bar at the screen height minus the panel
         // height. Each is the panel plus a mirrored copy drawn just to its right.
         int bottomY = ScreenCanvas.height - panelHeight;
         ImageUtil.drawRegion(g, this.panelImage, 0, 0, panelWidth, panelHeight, Sprite.TRANS_MIRROR, panelWidth, 0, Graphics.TOP | Graphics.LEFT);
         ImageUtil.drawRegion(g, ScreenCanvas.width >> 1, 5, this.titleWordImage, 0, 0, 43, 15, Graphics.TOP | Graphics.HCENTER);
         g.drawImage(this.panelImage, 0, bottomY, Graphics.TOP | Graphics.LEFT);
         ImageUtil.drawRegion(g, this.panelImage, 0, 0, panelWidth, panelHeight, Sprite.TRANS_MIRROR, panelWidth, bottomY, Graphics.TOP | Graphics.LEFT);
         if(this.mode == 0) {
            // Frame 0 of the header sprite is used on the upgrade tab and frame 1 on the guide.
            // The 60 px underline under the active tab marks focus on the tab bar.
            this.upgradeSprite.drawFrame(g, 0, 0, 6, 27);
            if(this.selectedRow < 0) {
               g.setColor(0xf4f890);
               g.fillRect(26, 48, 60, 2);
            }

            g.drawImage(this.wordImage, 27, 65 + yOffset, 0);

            // Classifies each grid cell against its column's level. For example, at level 2, rows
            // 0 and 1 show as bought, row 2 as buyable and row 3 as locked.
            for(int column = 0; column < 4; ++column) {
               for(int row = 0; row < 4; ++row) {
                  int x;
                  int y;
                  if(row < this.upgradeLevels[column]) {
                     x = this.gridX + this.columnSpacing * column;
                     y = this.gridY + this.rowSpacing * row;
                     this.drawBulletSegment(g, x, y, 0);
                     this.drawLineSegment(g, x + this.bulletImage.getWidth(), y - 3, 0);
                     this.drawLineSegment(g, x, y + this.bulletImage.getHeight() / 3, 2);
                  } else if(row == this.upgradeLevels[column]) {
                     x = this.gridX + this.columnSpacing * column;
                     y = this.gridY + this.rowSpacing * row;
                     this.drawBulletSegment(g, x, y, 1);
                     this.drawLineSegment(g, x + this.bulletImage.getWidth(), y - 3, 1);
                     this.drawLineSegment(g, x, y + this.bulletImage.getHeight() / 3, 3);
                  } else {
                     x = this.gridX + this.columnSpacing * column;
                     y = this.gridY + this.rowSpacing * row;
                     this.drawBulletSegment(g, x, y, 2);
                     this.drawLineSegment(g, x + this.bulletImage.getWidth(), y - 3, 1);
                     this.drawLineSegment(g, x, y + this.bulletImage.getHeight() / 3, 3);
                  }
               }

               // The flag is cell 2 below level 4, cell 1 at exactly 4 and cell 0 once the flag
               // row is bought.
               int flagX;
               if(this.upgradeLevels[column] < 4) {
                  flagX = this.levelColumnX + this.columnSpacing * column;
                  this.drawFlagSegment(g, flagX, this.levelRowY, 2);
               } else if(this.upgradeLevels[column] == 4) {
                  flagX = this.levelColumnX + this.columnSpacing * column;
                  this.drawFlagSegment(g, flagX, this.levelRowY, 1);
               } else {
                  flagX = this.levelColumnX + this.columnSpacing * column;
                  this.drawFlagSegment(g, flagX, this.levelRowY, 0);
               }

               if(this.selectedRow == 4 && this.selectedColumn < 4 && this.selectedColumn >= 0) {
                  this.drawFlagSegment(g, this.levelColumnX + this.columnSpacing * this.selectedColumn, this.levelRowY, 3);
               }
            }

            // The grid cursor is drawn only for rows 0..3 of columns 0..3; the flag row and the
            // right column draw their own highlight.
            if(this.selectedRow >= 0 && this.selectedRow <= 3 && this.selectedColumn <= 3) {
               this.drawBulletSegment(g, this.gridX + this.columnSpacing * this.selectedColumn, this.gridY + this.rowSpacing * this.selectedRow, 3);
            }

            for(int row = 0; row < 4; ++row) {
               // Cell 0 means bought, cell 1 means available under the same rule onKey
               // enforces, and cell 2 means locked.
               if(this.purchasedFlags[row] == 1) {
                  this.drawHonorSegment(g, this.rightColumnX, this.rightRowY + this.rowSpacing * row, 0);
               } else if(this.upgradeLevels[0] > row && this.upgradeLevels[1] > row && this.upgradeLevels[2] > row && this.upgradeLevels[3] > row) {
                  this.drawHonorSegment(g, this.rightColumnX, this.rightRowY + this.rowSpacing * row, 1);
               } else {
                  this.drawHonorSegment(g, this.rightColumnX, this.rightRowY + this.rowSpacing * row, 2);
               }
            }

            if(this.selectedColumn == 4 && this.selectedRow < 4 && this.selectedRow >= 0) {
               this.drawHonorSegment(g, this.rightColumnX, this.rightRowY + this.rowSpacing * this.selectedRow, 3);
            }

            // Shows the upgrade name followed by its percentage. For example, column 1, row 0
            // appends percentSteps[1] = 5 and a "%" sign.
            if(this.selectedColumn >= 0 && this.selectedColumn < 4 && this.selectedRow >= 0 && this.selectedRow < 4) {
               if(this.selectedColumn == 3) {
                  this.drawWrappedText((new StringBuffer()).append(this.upgradeNames[this.selectedColumn]).append(percentSteps2[this.selectedRow + 1]).append("%").toString(), this.textWidth, this.textHeight, this.textX, this.textY, g);
               } else {
                  this.drawWrappedText((new StringBuffer()).append(this.upgradeNames[this.selectedColumn]).append(percentSteps[this.selectedRow + 1]).append("%").toString(), this.textWidth, this.textHeight, this.textX, this.textY, g);
               }
            }

            if(this.selectedColumn == 4 && this.selectedRow < 4 && this.selectedRow >= 0) {
               this.drawWrappedText(this.upgradeDescriptions[this.selectedRow], this.textWidth, this.textHeight, this.textX, this.textY, g);
            }

            if(this.selectedRow == 4 && this.selectedColumn < 4) {
               if(this.selectedColumn == 2) {
                  // The third skill text gets a box 20 px wider and 10 px shorter, moved 5 px up
                  // and left.
                  this.drawWrappedText(this.skillDescriptions[this.selectedColumn], this.textWidth + 20, this.textHeight - 10, this.textX - 5, this.textY - 5, g);
               } else {
                  this.drawWrappedText(this.skillDescriptions[this.selectedColumn], this.textWidth, this.textHeight, this.textX, this.textY, g);
               }
            }

            g.drawImage(this.coinImage, this.rightColumnX, this.levelRowY, 0);
            String honorText = (new StringBuffer()).append(PlayerData.getHonor()).append("").toString();
            // The digit image stacks ten glyphs vertically. For example, a 120 px tall image gives
            // 12 px glyphs.
            int glyphHeight = this.moneyDigits.getHeight() / 10;
            ImageUtil.drawNumber(g, this.moneyDigits, honorText, this.rightColumnX + this.coinImage.getWidth() + 3, this.levelRowY + 5, this.moneyDigits.getWidth(), glyphHeight);
            // The right label, cell 4, is shown only while the cursor is inside the grid.
            if(this.selectedRow < 0) {
               drawBottomBar(g, 7, 0);
            } else {
               drawBottomBar(g, 7, 4);
            }
         } else if(this.mode == 1) {
            this.upgradeSprite.drawFrame(g, 1, 0, 6, 27);
            if(this.subMode < 0) {
               g.setColor(0xf4f890);
               g.fillRect(132, 48, 60, 2);
            }

            this.drawDetailPanel(g);
         }

         // first visit of each tab shows its help text once
         if(PlayerData.helpFlags[1] == 1 && this.mode == 0) {
            // Id -1 is ignored by onDialogResult. Clearing the flag and saving stops the dialog
            // from reopening on the next frame.
            this.dialog.showSized(-1, helpMessages[0], 3, this, 210, 250);
            PlayerData.helpFlags[1] = 0;
            PlayerData.save();
         } else if(PlayerData.helpFlags[2] == 1 && this.mode == 1) {
            this.dialog.showSized(-1, helpMessages[1], 3, this, 210, 250);
            PlayerData.helpFlags[2] = 0;
            PlayerData.save();
         }

      }
   }

   /**
    * menuWordImage is a column of 30x15 labels. The left label is always the one at y = 105. The
    * right label uses cell rightCell, so 4 reads from y = 60, and 0 draws no right label.
    */
   private void drawBottomBar(Graphics g, int i, int rightCell) {
      // The left label is drawn at y = 315 anchored at its bottom, and the right one mirrors it
      // anchored at x = 237.
      ImageUtil.drawRegion(g, 3, 315, this.menuWordImage, 0, 105, 30, 15, Graphics.BOTTOM | Graphics.LEFT);
      if(rightCell != 0) {
         ImageUtil.drawRegion(g, 237, 315, this.menuWordImage, 0, rightCell * 15, 30, 15, Graphics.BOTTOM | Graphics.RIGHT);
      }

   }

   /**
    * Wraps the text to the box width less 10 px, clips drawing to the box and restores a
    * full-screen clip afterwards.
    */
   private void drawWrappedText(String text, int width, int height, int x, int y, Graphics g) {
      String[] lines = ImageUtil.wrapText(text, FontHolder.smallFont, width - 10);
      g.setColor(0xfff1c0);
      g.setFont(FontHolder.smallFont);
      g.setClip(x, y, width, height);
      int top = y;
      // text taller than the box scrolls upward and restarts
      if(height < lines.length * FontHolder.lineHeight) {
         ++this.scrollOffset;
         top = y - this.scrollOffset * this.scrollStep;
         // scrolled reduces to scrollOffset * scrollStep - height, so the restart comes once the
         // offset passes the full text height. For example, 4 lines of 12 px in a 30 px box
         // restart when scrollOffset reaches 49, and the text reappears 4 px below the box top
         // before rising again.
         int scrolled = y - top - height;
         int overflow = lines.length * FontHolder.lineHeight - height;
         if(scrolled > overflow) {
            this.scrollOffset = -5;
         }
      }

      for(int line = 0; line < lines.length; ++line) {
         g.drawString(lines[line], x, top + line * FontHolder.lineHeight, Graphics.TOP | Graphics.LEFT);
      }

      g.setClip(0, 0, ScreenCanvas.width, ScreenCanvas.height);
   }
}
