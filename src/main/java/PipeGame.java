/*
 * Runs a pipe-laying game on a 10 by 7 grid: the player places queued pipe pieces with the keypad
 * while a background GameThread pushes a flow out of a random start cell, one half-cell per tick.
 * keyPressed writes pieces into grid, and the thread writes flow progress into pipeMarks,
 * headCol/headRow and flowExit. Both also share score, movesLeft, banner and the timerStopped
 * freeze flag with no locking, and paint reads all of it to draw the board, counters, progress bar
 * and queue. The thread only ticks while state is STATE_RUN, so startLevel (through loadSplash and
 * initBoard) must build a board first. Settings and records persist through loadSettings and
 * saveSettings as one 14-byte record.
 */
import app.framework.GameMidlet;
import app.framework.SplashCanvas;
import app.framework.SpriteList;
import app.framework.Toolkit;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * GamePlay canvas
 */
public class PipeGame extends SplashCanvas {

    private int[][] grid = new int[10][7];
    // 0 - nic, 1-7 - rury, 8-11 - start, 12 - przeszkoda
    private int[][] pipeMarks = new int[10][7];
    // bity 1, 2, 4, 8 - przeplyw w lewej/gornej/prawej/dolnej polowie, 16 - srodek
    private Image[] pipeImages;
    /**
     * Cursor cell; keyPressed keeps the column in 0 to 9 and the row in 0 to 6.
     */
    private int cursorCol;
    private int cursorRow;
    /**
     * Points: the thread raises them for each completed cell, and replacements and the
     * end-of-board penalties lower them.
     */
    private int score;
    /**
     * Cells still to complete before a leak counts as passing the level; initBoard sets it from
     * level and difficulty.
     */
    private int movesLeft;
    private int[] nextPieces = new int[3];
    // kolejka nastepnych rur
    private GameThread gameThread;
    private int acceleration;
    // przyspieszenie: przerwa = speedMs - acceleration * 40
    private int flowLength;
    /**
     * The thread sets this when the flow hits the border, a non-pipe or a pipe with no matching
     * opening; initBoard clears it.
     */
    public boolean flowStopped;
    /**
     * Direction the flow is travelling, 0 to 3, using the scheme noted below headRow.
     */
    private int flowExit;
    /**
     * Cell the flow is currently in; it starts on the start tile.
     */
    private int headCol;
    private int headRow;
    // 0 - lewo 1 - góra 2 - prawo 3 - dół
    private int missCount;

    private int level;
    /**
     * Maps a direction 0 to 3 to its pipeMarks half-cell bit: left 1, up 2, right 4, down 8.
     */
    private static final int[] bendBits = {0x01, 0x02, 0x04, 0x08};
    /**
     * Row is pipe value minus 1 for pipes 1 to 6, and column is the direction of travel; each
     * entry is the outgoing direction plus 1, or 0 when the pipe has no opening facing the flow.
     * For example, row 0 lets only up and down through, and row 1 only left and right.
     */
    private static final int[][] pipeExits = {{0, 2, 0, 4},
    {1, 0, 3, 0},
    {2, 0, 0, 3},
    {4, 3, 0, 0},
    {0, 1, 4, 0},
    {0, 0, 2, 1}};
    /**
     * Together with pendingTurn, records which third of the current cell fills next: pendingTurn
     * means the centre, pendingBend the outlet half, and neither means stepping to the next cell.
     */
    private boolean pendingBend;
    //oczekujaca czesc
    private boolean pendingTurn;
    private int banner;
    //1 - nastepny poziom, 2 - koniec gry
    private int bendCount;
    // liczba zakończonych
    private boolean timerStopped;
    /**
     * Base tick length in ms for the running game; it is 100 while the pound key freeze is on.
     */
    private int speedMs;
    //predkosc
    private int speedSetting;
    //ustawiona predkosc
    private static final int DIR_LEFT = 0;
    private static final int DIR_UP = 1;
    private static final int DIR_RIGHT = 2;
    private static final int TILE_4 = 4;
    private static final int TILE_6 = 6;
    private static final int TILE_8 = 8;
    private static final int DIR_DOWN = 3;
    private static final int TILE_5 = 5;
    private static final int TILE_7 = 7;
    private static final int TILE_9 = 9;

    //administracja punktacji
    private int[] bestLevels = new int[4];
    /**
     * Best score for each tick length from 1500 down to 900 ms, kept in bytes 2 to 9 of the
     * settings record.
     */
    private int best1500;
    private int best1300;
    private int best1100;
    private int best900;
    private Image demoImage;
    /**
     * Static, so it is shared by every instance; paint and drawCell recompute it each time.
     */
    private static int cellSize;
    //wielkosc komórki planszy
    private static final String SAVE_KEY = "set";
    private byte options;
    //bit 1 - dzwiek, bit 0 - wibro
    private Image[] numberImages;
    /**
     * Cell that paint hands to drawCell; keyPressed and the thread both set it.
     */
    private int highlightCol;
    private int highlightRow;
    private boolean needRedraw = false;

    /**
     * Y of the counters row; board row 0 is drawn one cell below it.
     */
    private int boardTop;

    private Image levelBanner;
    private Image gameOverBanner;

    /**
     * Always the 11x11 digits, used for the level banner.
     */
    private Image[] smallNumberImages;

    private int savedSpeedMs;
    // przechowuje zmienna Acceleration i SpeedMs na czas ZAMROŻONEGO ekranu
    private int savedAcceleration;

    private boolean unusedFlag;
    
    /**
     * loadSplash sets this to -1, and paint recomputes it before drawing.
     */
    private int boardLeft;

    public PipeGame(GameMidlet midlet) {
        super(midlet);
        loadSettings();
        // Tile size matches the grid width: portrait fits 10 cells across, and landscape fits 12
        // (10 board columns plus the progress bar and queue columns). For example, a 120 pixel
        // wide portrait screen gives 12.
        int tileSize = (screenWidth <= screenHeight) ? (screenWidth / 10) : (screenWidth / 12);
        // small (10) : big (12)
        try {
            demoImage = Image.createImage("/demo.png");
            // Sizes 8 to 12 pick the matching image strips, and any other size falls back to the
            // BIG pipe set with 12x12 digits. Each pipe strip is cut into 13 images, one for each
            // grid value 0 to 12, and each digit strip into 10.
            switch (tileSize) {
                case 12:
                    pipeImages = Toolkit.loadImages("/pipes12x12.png", 13, true);
                    numberImages = Toolkit.loadImages("/numbers12x12.png", 10, true);
                    break;
                case 11:
                    pipeImages = Toolkit.loadImages("/pipes11x11.png", 13, true);
                    numberImages = Toolkit.loadImages("/numbers11x11.png", 10, true);

                    break;
                case 10:
                    pipeImages = Toolkit.loadImages("/pipes10x10.png", 13, true);
                    numberImages = Toolkit.loadImages("/numbers10x10.png", 10, true);

                    break;
                case 9:
                    pipeImages = Toolkit.loadImages("/pipes9x9.png", 13, true);
                    numberImages = Toolkit.loadImages("/numbers9x9.png", 10, true);

                    break;
                case 8:
                    pipeImages = Toolkit.loadImages("/pipes8x8.png", 13, true);
                    numberImages = Toolkit.loadImages("/numbers8x8.png", 10, true);

                    break;
                default:
                    pipeImages = Toolkit.loadImages("/pipesBIG.png", 13, true);
                    numberImages = Toolkit.loadImages("/numbers12x12.png", 10, true);

                    break;

            }

            // The banner images follow the localized word for level and come from the en or pl
            // files; a localization that matches neither string leaves levelBanner and
            // gameOverBanner null.
            if (Toolkit.localize("poziom").equals("Level")) {

                levelBanner = Image.createImage("/levelen.png");
                gameOverBanner = Image.createImage("/gameoveren.png");
            } else if (Toolkit.localize("poziom").equals("Poziom")) {
                levelBanner = Image.createImage("/levelpl.png");
                gameOverBanner = Image.createImage("/gameoverpl.png");
            }



        } catch (IOException ex) {
        }

        // An IOException skips the rest of the try block, leaving its later images unset. The
        // small digits are loaded outside that block.
        smallNumberImages = Toolkit.loadImages("/numbers11x11.png", 10, true);
        // The thread starts at once but only moves the flow while state is STATE_RUN, which
        // startLevel sets.
        gameThread = new GameThread(this);
        gameThread.start();
    }

    /**
     * Picks one of two pipe image sets by level, using the same tile-size rule as the constructor:
     * levels above 15 use the pipes2 strips, and lower levels the normal ones. It runs when a game
     * starts and when the thread raises the level to 16.
     */
    private void reloadPipeImages() {
        if (level > 15) {
            switch ((screenWidth <= screenHeight) ? (screenWidth / 10) : (screenWidth / 12)) {
                case 12:
                    pipeImages = Toolkit.loadImages("/pipes2_12x12.png", 13, true);
                    break;
                case 11:
                    pipeImages = Toolkit.loadImages("/pipes2_11x11.png", 13, true);
                    break;
                case 10:
                    pipeImages = Toolkit.loadImages("/pipes2_10x10.png", 13, true);
                    break;
                case 9:
                    pipeImages = Toolkit.loadImages("/pipes2_9x9.png", 13, true);

                    break;
                case 8:
                    pipeImages = Toolkit.loadImages("/pipes2_8x8.png", 13, true);
                    break;
                default:
                    pipeImages = Toolkit.loadImages("/pipes2_BIG.png", 13, true);
                    break;
            }
        } else {
            switch ((screenWidth <= screenHeight) ? (screenWidth / 10) : (screenWidth / 12)) {
                case 12:
                    pipeImages = Toolkit.loadImages("/pipes12x12.png", 13, true);
                    break;
                case 11:
                    pipeImages = Toolkit.loadImages("/pipes11x11.png", 13, true);
                    break;
                case 10:
                    pipeImages = Toolkit.loadImages("/pipes10x10.png", 13, true);
                    break;
                case 9:
                    pipeImages = Toolkit.loadImages("/pipes9x9.png", 13, true);
                    break;
                case 8:
                    pipeImages = Toolkit.loadImages("/pipes8x8.png", 13, true);
                    break;
                default:
                    pipeImages = Toolkit.loadImages("/pipesBIG.png", 13, true);
                    break;
            }
        }
    }

    /**
     * Reads the 14-byte settings record: byte 0 holds options, byte 1 the difficulty index, bytes
     * 2 to 9 four score records as high/low pairs, and bytes 10 to 13 the best level per
     * difficulty. A null record leaves every field as it is. Any exception, such as a record
     * shorter than 14 bytes, restores the defaults and writes them back.
     */
    public void loadSettings() {

        try {
            byte[] data = Toolkit.loadRecord(SAVE_KEY);
            //every byte is signed
            if (data != null) {
                options = data[0];
                bestLevels[0] = data[10];
                bestLevels[1] = data[11];
                bestLevels[2] = data[12];
                bestLevels[3] = data[13];
                // Difficulty index 0 to 3 maps to tick lengths of 1500, 1300, 1100 and 900 ms.
                speedSetting = 1500 - 200 * data[1];
                // Each record is its high part times 128 plus a 7-bit low part; for example, bytes
                // 2 and 44 give 256 + 44 = 300. Because bytes are signed, a high part above 127
                // reads back negative, so a record survives the save and reload only up to 127 *
                // 128 + 127 = 16383.
                best1500 = (data[2] << 7) + data[3];
                best1300 = (data[4] << 7) + data[5];
                best1100 = (data[6] << 7) + data[7];
                best900 = (data[8] << 7) + data[9];

                data = null;
            }
        } catch (Exception e) {
            resetSettings();
            saveSettings();
        }


    }

    /**
     * Writes the same 14-byte layout that loadSettings reads, so the two must change together.
     */
    public void saveSettings() {
        byte[] data = new byte[14];
        data[0] = options;
        data[10] = (byte) bestLevels[0];
        data[11] = (byte) bestLevels[1];
        data[12] = (byte) bestLevels[2];
        data[13] = (byte) bestLevels[3];

        // Inverse of the loadSettings mapping: 1300 gives (1500 - 1300) / 200 = 1.
        data[1] = (byte) ((1500 - speedSetting) / 200);

        // 7 bitow na bajt, odczyt laczy je przez << 7
        data[3] = (byte) ((best1500) & 0x7f);
        // For 300, data[3] = 300 & 0x7f = 44 and data[2] = 300 >> 7 = 2.
        data[2] = (byte) ((best1500 >> 7) & 0xff);


        data[5] = (byte) ((best1300) & 0x7f);
        data[4] = (byte) ((best1300 >> 7) & 0xff);

        data[7] = (byte) ((best1100) & 0x7f);
        data[6] = (byte) ((best1100 >> 7) & 0xff);

        data[9] = (byte) ((best900) & 0x7f);
        data[8] = (byte) ((best900 >> 7) & 0xff);

        Toolkit.saveRecord(SAVE_KEY, data);
        data = null;
    }

    /**
     * Defaults: all four records are 0, the tick is 1500 ms, options is 7 so the sound and
     * vibration bits are both set, and every difficulty's best level is 1, so startLevel begins at
     * level 1.
     */
    public void resetSettings() {
        best1500 = 0;
        best1300 = 0;
        best1100 = 0;
        best900 = 0;
        speedSetting = 1500;
        options = 7; //b00000111
        for (int i = 0; i < 4; i++) {
            bestLevels[i] = 1;
        }


    }

    /**
     * Index 0 to 3 derived from speedSetting; it also indexes bestLevels and is stored as byte 1.
     */
    public int getDifficulty() {
        return (1500 - speedSetting) / 200;
    }

    /**
     * Resets a whole game: the cursor goes to (5, 3), score to 0, the tick length to the chosen
     * difficulty and acceleration to the level, and then a fresh board is built. reloadPipeImages
     * runs first so the image set fits the starting level.
     */
    public void loadSplash() throws Exception {
        super.loadSplash();
        SpriteList.enableDebug();
        reloadPipeImages();
        cursorCol = 5;
        cursorRow = 3;
        boardLeft = -1;
        score = 0;
        speedMs = speedSetting;
        timerStopped = false;
        acceleration = level;
        initBoard();

    }

    /**
     * Builds one board: it clears both grids, places the start, fills the piece queue, sets the
     * move quota and scatters obstacles. It runs at game start and from the thread after each
     * passed level. Resetting flowLength and flowStopped restarts the thread's countdown.
     */
    private void initBoard() {

        for (int y = 0; y < 7; y++) {
            for (int x = 0; x < 10; x++) {
                grid[x][y] = 0;
                pipeMarks[x][y] = 0;
            }
        }
        // For non-negative random values the start stays off the border, in columns 1 to 8 and
        // rows 1 to 5.
        headCol = Toolkit.nextPositiveRandom() % 8 + 1;
        headRow = Toolkit.nextPositiveRandom() % 5 + 1;
        // Start tiles 8 to 11 encode the outlet, so tile minus 8 is the first flowExit.
        grid[headCol][headRow] = Toolkit.nextPositiveRandom() % 4 + 8;
        flowExit = grid[headCol][headRow] - 8;
        // The quota grows with level and difficulty, and 10 * (1500 - speedMs) is divided by 200
        // as a whole. Level 1 at 1500 gives 5; level 3 at 1300 gives 5 + 1 + 10 = 16.
        movesLeft = 5 + level / 2 + 10 * (1500 - speedMs) / 200;
        banner = 0;
        missCount = 0;
        bendCount = 0;
        pendingBend = false;
        pendingTurn = false;
        nextPieces[0] = Toolkit.nextPositiveRandom() % 7 + 1;
        nextPieces[1] = Toolkit.nextPositiveRandom() % 7 + 1;
        nextPieces[2] = Toolkit.nextPositiveRandom() % 7 + 1;
        flowLength = 0;
        flowStopped = false;
        // Each pass adds one obstacle (value 12) and one random pipe, so level 5 gets (5 - 1) / 2
        // = 2 of each and levels 1 and 2 get none.
        for (int i = 0; i < (level - 1) / 2; i++) {
            //przeszkoda
            int col;
            int row;
            // Redraws the cell until it is empty and outside the 3 by 3 block around the start:
            // both squared offsets below 4 means both offsets are at most 1.
            do {
                col = Toolkit.nextPositiveRandom() % 10;
                row = Toolkit.nextPositiveRandom() % 7;
            } while (grid[col][row] != 0 || ((col - headCol) * (col - headCol) < 4 && (row - headRow) * (row - headRow) < 4));
            // zablokowane pole
            grid[col][row] = 12;
            do {
                col = Toolkit.nextPositiveRandom() % 10;
                row = Toolkit.nextPositiveRandom() % 7;
            } while (grid[col][row] != 0 || ((col - headCol) * (col - headCol) < 4 && (row - headRow) * (row - headRow) < 4));
            // If the flow never reaches this pre-placed pipe, it is removed at the end of the
            // board with the unused-piece penalty.
            grid[col][row] = Toolkit.nextPositiveRandom() % 7 + 1;

        }
        // With loadSplash setting acceleration to level, this keeps acceleration at level + 1 on
        // every board.
        acceleration++;

    }

    public void keyPressed(int keyCode) {
        // stany: 10 - gra, 30 - ekran demo, 40 - bez rysowania
        if (keyCode == RIGHT_SOFT_KEY && state == STATE_DONE) {
            // On the finished-game screen, the right soft key starts a new game at the best level
            // stored for the current difficulty.
            startLevel();
        }
        // Everywhere except the splash screen, either soft key stores the level reached if it
        // beats this difficulty's best, saves settings and returns to the menu; a failed save is
        // ignored.
        if (keyCode == LEFT_SOFT_KEY || keyCode == RIGHT_SOFT_KEY) {
            if (state != STATE_SPLASH) {

                if (bestLevels[(1500 - speedSetting) / 200] < level) {
                    bestLevels[(1500 - speedSetting) / 200] = level;
                }

                try {
                    saveSettings();
                } catch (Exception e) {
                }

                ((Pipe) owner).showMainMenu();
            }
        }
        // While timerStopped is set, by the pound key or by the thread's end-of-board cleanup,
        // every key is ignored.
        if (state == STATE_RUN) {
            if (timerStopped) // nie ma reakcji na przycisk
            {
                return; // ignoruje
            }
            int action = getGameAction(keyCode);
            // Keys act only when no banner is showing.
            if (banner == 0) {
                needRedraw = true;
                // Moves are clamped to columns 0 to 9 and rows 0 to 6; the digit keys 1, 3, 7 and
                // 9 move diagonally only when both coordinates stay in range.
                if ((keyCode == Canvas.KEY_NUM8 || action == Canvas.DOWN) && cursorRow < 6) {
                    cursorRow++;
                }
                if ((keyCode == Canvas.KEY_NUM4 || action == Canvas.LEFT) && cursorCol > 0) {
                    cursorCol--;
                }
                if ((keyCode == Canvas.KEY_NUM6 || action == Canvas.RIGHT) && cursorCol < 9) {
                    cursorCol++;
                }
                if ((keyCode == Canvas.KEY_NUM2 || action == Canvas.UP) && cursorRow > 0) {
                    cursorRow--;
                }
                // obsluga diagonalna
                if ((keyCode == '7') && (cursorRow < 6) && (cursorCol > 0)) {
                    cursorRow++;
                    cursorCol--;
                }
                if ((keyCode == '9') && (cursorRow < 6) && (cursorCol < 9)) {
                    cursorRow++;
                    cursorCol++;
                }
                if ((keyCode == '1') && (cursorRow > 0) && (cursorCol > 0)) {
                    cursorRow--;
                    cursorCol--;
                }
                if ((keyCode == '3') && (cursorRow > 0) && (cursorCol < 9)) {
                    cursorRow--;
                    cursorCol++;
                }
                //obsluga wstawienia
                if ((keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) && grid[cursorCol][cursorRow] < 8 && pipeMarks[cursorCol][cursorRow] == 0) {

                    //obcianie kary
                    if (grid[cursorCol][cursorRow] != 0 && score >= level / 16 + 1) {
                        // A piece can go only on an empty cell or a pipe (grid value below 8) that
                        // the flow has not touched. Replacing a pipe costs level / 16 + 1 points,
                        // which is 1 on levels 1 to 15 and 2 from level 16. Placing on an empty
                        // cell, or replacing when score is too low, increments missCount instead.
                        score -= (level / 16 + 1);
                    } else {
                        missCount++;
                    }
                    //wstawienie
                    grid[cursorCol][cursorRow] = nextPieces[0];
                    nextPieces[0] = nextPieces[1];
                    nextPieces[1] = nextPieces[2];
                    nextPieces[2] = Toolkit.nextPositiveRandom() % 7 + 1;
                    needRedraw = false;
                } else if (keyCode == Canvas.KEY_NUM5 || action == Canvas.FIRE) {
                    // Pressing fire on a start, an obstacle or a cell the flow has reached only
                    // gives sound or vibration feedback.
                    pulse(1500, 200);
                }
                // Tells paint which cell drawCell should redraw.
                highlightCol = cursorCol;
                highlightRow = cursorRow;
                needRedraw = true;
                this.repaint();
                //ZATRZYMANIE GRY:
                if (keyCode == KEY_POUND) {
                    // The pound key freezes input for the rest of the board and makes ticks a flat
                    // 100 ms. It saves speedMs and acceleration first, and the thread restores
                    // both when the board ends.
                    timerStopped = true;
                    savedSpeedMs = speedMs;
                    savedAcceleration = acceleration;
                    speedMs = 100;
                    acceleration = 0;



                }
            }
        }

    }

    /**
     * Gives feedback for a refused placement, with the tone and the vibration lasting the same
     * time; each is skipped when its options bit is clear.
     */
    private void pulse(int tone, long millis) {
        // Sound needs bit 1. Vibration needs bit 0.
        if ((options & 2) == 2) {
            Toolkit.playSound(tone, millis);
        }
        if ((options & 1) != 1) {
            return;
        }
        Toolkit.vibrate(100, millis);
    }

    /**
     * Draws into the buffer returned by SpriteList.setGraphics and finishes with
     * SpriteList.endFrame. In the finished state it shows the demo image on white. In the running
     * state it lays out cells: row 0 holds the level, score and moves counters, rows 1 to 7 the
     * board, and in portrait rows 8 and 9 hold the progress bar and queue, which landscape moves
     * to columns 10 and 11.
     */
    public void paint(Graphics g) {
        super.paint(g);
        if (state == STATE_SPLASH) {
            return;
        }
        Graphics b = SpriteList.setGraphics(g); // napierw buforowanie!

        if (state == STATE_DONE) {
            b.setColor(0xffffff);
            b.fillRect(0, 0, screenWidth, screenHeight);
            b.drawImage(demoImage, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
        } else if (state == STATE_RUN) {
            b.setColor(0);
            b.fillRect(0, 0, screenWidth, screenHeight);
            // rozmiar planszy
            if (screenWidth <= screenHeight) {
                cellSize = screenWidth / 10;
                // Centres the 10 or 12 columns; for example, a 176 wide portrait screen gives
                // cellSize 17 and boardLeft (176 - 170) / 2 = 3.
                boardLeft = (screenWidth - (10 * cellSize)) / 2;
            } else {
                cellSize = screenWidth / 12;
                boardLeft = (screenWidth - (12 * cellSize)) / 2;
            }
            if (needRedraw) {
                // Redraws the cell last touched by a key or by the flow.
                drawCell(b, highlightCol, highlightRow);
            }
            // Centres the layout vertically, 10 rows tall in portrait and 8 in landscape; for
            // example, 240x320 with cellSize 24 gives boardTop (320 - 240) / 2 = 40.
            boardTop = (screenWidth <= screenHeight) ? (screenHeight - (10 * cellSize)) / 2 : (screenHeight - (8 * cellSize)) / 2;
            // elem plansy                        
            for (int y = 0; y < 7; y++) {
                for (int x = 0; x < 10; x++) {

                    // Grid values 0 to 12 index pipeImages directly, and board row y is drawn one
                    // cell lower because row 0 holds the counters.
                    b.drawImage(pipeImages[grid[x][y]], boardLeft + x * cellSize, boardTop + (y + 1) * cellSize, Graphics.LEFT | Graphics.TOP);
                    b.setColor(0x79792E);
                    // Each set half bit fills a 2 pixel bar over its half of the cell, and bit 16
                    // fills a 2 by 2 dot at the centre.
                    if ((pipeMarks[x][y] & 1) == 1) {
                        b.fillRect(boardLeft + x * cellSize, boardTop + (y + 1) * cellSize + cellSize / 2 - 1, cellSize / 2 - 1, 2);
                    }
                    if ((pipeMarks[x][y] & 2) == 2) {
                        b.fillRect(boardLeft + x * cellSize + cellSize / 2 - 1, boardTop + (y + 1) * cellSize, 2, cellSize / 2 - 1);
                    }
                    if ((pipeMarks[x][y] & 4) == 4) {
                        b.fillRect(boardLeft + x * cellSize + cellSize / 2 + 1, boardTop + (y + 1) * cellSize + cellSize / 2 - 1, cellSize / 2, 2);
                    }
                    if ((pipeMarks[x][y] & 8) == 8) {
                        b.fillRect(boardLeft + x * cellSize + cellSize / 2 - 1, boardTop + (y + 1) * cellSize + cellSize / 2 + 1, 2, cellSize / 2);
                    }
                    if ((pipeMarks[x][y] & 16) == 16) {
                        b.fillRect(boardLeft + x * cellSize + cellSize / 2 - 1, boardTop + (y + 1) * cellSize + cellSize / 2 - 1, 2, 2);
                    }
                }
            }
            // kursor

            b.setColor(0);
            // Draws the cursor frame in black here; drawCell draws the red one.
            b.drawRect(boardLeft + cursorCol * cellSize, boardTop + (cursorRow + 1) * cellSize, cellSize - 1, cellSize - 1);
            // numery

            int scoreDigits = score;
            // Score is shown as four digits half a cell apart, starting at column 4, by taking
            // each place value and subtracting it; for example, 1234 gives 1, 2, 3 and 4.
            b.drawImage(numberImages[scoreDigits / 1000], boardLeft + 4 * cellSize, boardTop, Graphics.LEFT | Graphics.TOP);
            scoreDigits -= ((scoreDigits / 1000) * 1000);
            b.drawImage(numberImages[scoreDigits / 100], boardLeft + 4 * cellSize + cellSize / 2, boardTop, Graphics.LEFT | Graphics.TOP);
            scoreDigits -= ((scoreDigits / 100) * 100);
            b.drawImage(numberImages[scoreDigits / 10], boardLeft + 5 * cellSize, boardTop, Graphics.LEFT | Graphics.TOP);
            scoreDigits -= ((scoreDigits / 10) * 10);
            b.drawImage(numberImages[scoreDigits], boardLeft + 5 * cellSize + cellSize / 2, boardTop, Graphics.LEFT | Graphics.TOP);

            // ruchy!!!
            int counterDigits = movesLeft;
            // Moves left appear as two digits at column 8, and the level as two digits at column
            // 1.
            b.drawImage(numberImages[counterDigits / 10], boardLeft + 8 * cellSize, boardTop, Graphics.LEFT | Graphics.TOP);
            counterDigits -= ((counterDigits / 10) * 10);
            b.drawImage(numberImages[counterDigits], boardLeft + 8 * cellSize + cellSize / 2, boardTop, Graphics.LEFT | Graphics.TOP);
            counterDigits = level;
            b.drawImage(numberImages[counterDigits / 10], boardLeft + 1 * cellSize, boardTop, Graphics.LEFT | Graphics.TOP);
            counterDigits -= ((counterDigits / 10) * 10);
            b.drawImage(numberImages[counterDigits], boardLeft + 1 * cellSize + cellSize / 2, boardTop, Graphics.LEFT | Graphics.TOP);
            b.setColor(0x000000);
            // The circle at column 9 is filled green once the quota is used up, the point from
            // which a leak passes the board instead of ending the game.
            if (movesLeft == 0) {
                b.setColor(0xaf00);//zielony
                b.fillArc(boardLeft + 9 * cellSize, boardTop, cellSize - 1, cellSize - 1, 0, 360);
            }
            b.setColor(0x000000);
            b.drawArc(boardLeft + 9 * cellSize, boardTop, cellSize - 1, cellSize - 1, 0, 360);
            if (screenWidth <= screenHeight) {
                //PASEK POSTEPU PRZEPLYWU
                b.fillRect(boardLeft + 0, boardTop + 8 * cellSize, 10 * cellSize, 4);
                b.setColor(0xEEEEEE);
                b.fillRect(boardLeft + 0, boardTop + 8 * cellSize + 1, 10 * cellSize, 2);
                b.setColor(0x55550A);
                // The bar caps at 14 ticks, the countdown length, so in portrait its width reaches
                // the full 10 cells at 14. For example, 7 ticks with cellSize 24 give 7 * 10 * 24
                // / 2 / 7 = 120 pixels.
                int barLength = (flowLength > 13) ? 14 : flowLength;
                b.fillRect(boardLeft + 0, boardTop + 8 * cellSize + 1, barLength * 10 * cellSize / 2 / 7, 2);
                //NASTEPNE CZESCI RUROCIAGU
                b.drawImage(pipeImages[nextPieces[2]], boardLeft + 9 * cellSize, boardTop + 9 * cellSize, Graphics.LEFT | Graphics.TOP);
                b.drawImage(pipeImages[nextPieces[1]], boardLeft + 8 * cellSize, boardTop + 9 * cellSize, Graphics.LEFT | Graphics.TOP);
                b.drawImage(pipeImages[nextPieces[0]], boardLeft + 7 * cellSize, boardTop + 9 * cellSize, Graphics.LEFT | Graphics.TOP);

                //NOWA CZESC RUROCIAGU
                b.setColor(0xFF2F2F);
                b.drawRect(boardLeft + 7 * cellSize, boardTop + 9 * cellSize, cellSize - 1, cellSize - 1);
            } else {
                //PASEK POSTEPU PRZEPLYWU
                b.fillRect(boardLeft + 10 * cellSize, boardTop + 1 * cellSize, 4, 7 * cellSize);
                b.setColor(0xEEEEEE);
                b.fillRect(boardLeft + 10 * cellSize + 1, boardTop + 1 * cellSize, 2, 7 * cellSize);
                b.setColor(0x79792E);
                int barLength = (flowLength > 13) ? 14 : flowLength;
                // In landscape the bar grows upward from the board's bottom edge by half a cell
                // per tick, reaching 7 cells at 14.
                b.fillRect(boardLeft + 10 * cellSize + 1, boardTop + 8 * cellSize - barLength * cellSize / 2, 2, barLength * cellSize / 2);
                //NASTEPNE CZESCI RUROCIAGU
                b.drawImage(pipeImages[nextPieces[2]], boardLeft + 11 * cellSize, boardTop + 1 * cellSize, Graphics.LEFT | Graphics.TOP);
                b.drawImage(pipeImages[nextPieces[1]], boardLeft + 11 * cellSize, boardTop + 2 * cellSize, Graphics.LEFT | Graphics.TOP);
                b.drawImage(pipeImages[nextPieces[0]], boardLeft + 11 * cellSize, boardTop + 3 * cellSize, Graphics.LEFT | Graphics.TOP);

                //NOWA CZESC RUROCIAGU
                b.setColor(0xFF2F2F);
                b.drawRect(boardLeft + 11 * cellSize, boardTop + 3 * cellSize, cellSize - 1, cellSize - 1);


            }
            // The thread shows this banner for 500 ms with the finished level and then for 1500 ms
            // with the raised level.
            if (banner == 1) {
                b.setColor(0x5F5F5F);
                b.fillRect((screenWidth >> 1) - 32, (screenHeight >> 1) - 6, 70, 17);

                b.setColor(0x000000);
                b.drawRect((screenWidth >> 1) - 35, (screenHeight >> 1) - 9, 70, 17);
                b.fillRect((screenWidth >> 1) - 34, (screenHeight >> 1) - 8, 69, 16);
                b.drawImage(levelBanner, (screenWidth >> 1) - 5, (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                b.drawImage(smallNumberImages[level / 10], (screenWidth >> 1) + 15, (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                // counterDigits still holds the last digit of level from the counters drawn above,
                // so changes there change this digit.
                b.drawImage(smallNumberImages[counterDigits], (screenWidth >> 1) + 20, (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);

            } else if (banner == 2) {
                // The game-over banner stays up until the thread clears it after its cleanup and a
                // 2 second pause.
                b.setColor(0x5F5F5F);
                b.fillRect((screenWidth >> 1) - 32, (screenHeight >> 1) - 6, 70, 17);

                b.setColor(0x000000);
                b.drawRect((screenWidth >> 1) - 35, (screenHeight >> 1) - 9, 70, 17);
                b.fillRect((screenWidth >> 1) - 34, (screenHeight >> 1) - 8, 69, 16);
                b.drawImage(gameOverBanner, (screenWidth >> 1), (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);

            }
        }

        SpriteList.endFrame();

    }

    /**
     * Redraws one cell with its pipe image and flow marks, then the red cursor frame if it is the
     * cursor cell, and then resets the clip to the whole canvas. A column of 10 or more, or a row
     * of 7 or more, skips the cell part; the thread relies on this during the countdown by setting
     * highlightCol to 10.
     */
    private void drawCell(Graphics b, int col, int row) {
        cellSize = (screenWidth <= screenHeight) ? (screenWidth / 10) : (screenWidth / 12);
        if (col < 10 && row < 7) {
            b.setClip(boardLeft + col * cellSize, row * cellSize, cellSize, cellSize);

            //pipe image 
            if (pipeImages != null) {
                b.drawImage(pipeImages[grid[col][row]], boardLeft + col * cellSize, (row + 1) * cellSize, Graphics.LEFT | Graphics.TOP);
            }
            if ((pipeMarks[col][row] & 1) == 1) {
                b.fillRect(boardLeft + col * cellSize, boardTop + (row + 1) * cellSize + cellSize / 2 - 1, cellSize / 2 - 1, 2);
            }
            if ((pipeMarks[col][row] & 2) == 2) {
                b.fillRect(boardLeft + col * cellSize + cellSize / 2 - 1, boardTop + (row + 1) * cellSize, 2, cellSize / 2 - 1);
            }
            if ((pipeMarks[col][row] & 4) == 4) {
                b.fillRect(boardLeft + col * cellSize + cellSize / 2 + 1, boardTop + (row + 1) * cellSize + cellSize / 2 - 1, cellSize / 2, 2);
            }
            if ((pipeMarks[col][row] & 8) == 8) {
                b.fillRect(boardLeft + col * cellSize + cellSize / 2 - 1, boardTop + (row + 1) * cellSize + cellSize / 2 + 1, 2, cellSize / 2);
            }
            if ((pipeMarks[col][row] & 16) == 16) {
                b.fillRect(boardLeft + col * cellSize + cellSize / 2 - 1, boardTop + (row + 1) * cellSize + cellSize / 2 - 1, 2, 2);
            }
        }
        //frame

        if (col == cursorCol && row == cursorRow) {
            b.setClip(boardLeft + cursorCol * cellSize, (cursorRow + 1) * cellSize, cellSize, cellSize);
            b.setColor(0xFF2F2F);
            b.drawRect(boardLeft + cursorCol * cellSize, boardTop + (cursorRow + 1) * cellSize, cellSize - 1, cellSize - 1);
        }
        b.setClip(0, 0, getWidth(), getHeight());
    }

    public void setDifficulty(int difficulty) {


        // Index 0 gives 1500 ms and index 3 gives 900 ms.
        speedSetting = 1500 - difficulty * 200;
        // While paused the running tick length is left unchanged.
        if (state != STATE_PAUSED) {
            speedMs = speedSetting;
        }

    }

    public String getScoreText() {
        // Only the 1500 (Novice) and 1300 (Expert) records are listed.
        String text="";
        // Each line is a localized label, a colon and the record, ending in a newline.
        text = text + Toolkit.localize("nowicjusz");
        text = text + ": " + best1500 + "\n";
        text = text + Toolkit.localize("ekspert");
        text = text + ": " + best1300 + "\n";
        return text;
    }

    /**
     * Best level reached on the current difficulty, which is where startLevel resumes.
     */
    public int getBestLevel() {
        return bestLevels[(1500 - speedSetting) / 200];
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setOptions(int options) {
        // Keeps only the low 8 bits and saves at once, so the change persists even if no game is
        // played.
        this.options = (byte) (options & 0xff);
        saveSettings();
    }

    public byte getOptions() {
        return options;
    }

    public boolean isPlaying() {
        // True while a game is running or paused.
        return state == STATE_PAUSED || state == STATE_RUN;
    }

    /**
     * Starts a game at the stored best level for the current difficulty; loadSplash rebuilds
     * everything, and any exception it throws is ignored.
     */
    public void startLevel() {
        state = STATE_RUN;
        level = bestLevels[(1500 - speedSetting) / 200];
        try {
            loadSplash();
        } catch (Exception e) {
        }
    }

    /**
     * Drives the flow. Each tick it sleeps, advances flowLength and moves the head half a cell.
     * When the flow stops, it either passes the level or ends the game, and in both cases it first
     * removes unused pieces with a penalty.
     */
    private static class GameThread extends Thread {

        private final PipeGame game;

        private GameThread(PipeGame game) {
            this.game = game;
        }

        public synchronized void run() {

            // Both end-of-flow branches clear flowStopped in the same pass, so the loop carries on
            // across levels and games.
            while (!game.flowStopped) {

                // Outside STATE_RUN the loop does nothing and keeps polling until startLevel sets
                // the state.
                if (game.state == STATE_RUN) {



                    try {
                        // The tick shrinks by 40 ms per level. At speed 1500 on level 1,
                        // acceleration is 2 after initBoard, giving 1500 - 80 = 1420 ms. While
                        // frozen by the pound key, speedMs 100 and acceleration 0 give 100 ms
                        // ticks. From the level where the tick would drop below 0 ms, it stays at 0.
                        sleep(Math.max(0, game.speedMs - game.acceleration * 40));
                    } catch (InterruptedException ie) {
                    }
                    // The flow only advances while no banner is showing.
                    if (game.banner == 0) {
                        //samo sedno gry
                        game.flowLength++;

                        // Vibrates once as a warning, four ticks before the start cell begins to
                        // fill at tick 15.
                        if (game.flowLength == 11) {
                            Toolkit.vibrate(100, 1000);
                        }
                        game.highlightCol = game.headCol;
                        game.highlightRow = game.headRow;
                        //rysowanie

                        game.needRedraw = true;

                        // During countdown ticks 1 to 14 the highlight goes to column 10, which is
                        // off the board, so drawCell redraws nothing.
                        if (game.flowLength < 15) {
                            game.highlightCol = 10;
                            game.highlightRow = 1;
                        //pauza                        
                        } else if (game.flowLength == 15) {


                            // Tick 15 fills the start cell's centre, and tick 16 fills its outlet
                            // half.
                            game.pipeMarks[game.headCol][game.headRow] |= 16;

                        } else if (game.flowLength == 16) {
                            // The start value minus 8 is the outlet direction, which bendBits
                            // turns into its half-cell bit.
                            game.pipeMarks[game.headCol][game.headRow] |= bendBits[game.grid[game.headCol][game.headRow] - 8];
                        //Start rur            
                        } else if (game.flowLength > 16) // wyliczanie co dalej
                        {
                            // From tick 17 each cell takes three ticks: entering marks the inlet
                            // half, then the centre fills (pendingTurn), then the outlet half
                            // fills (pendingBend), which completes the cell.
                            if (game.pendingTurn) {
                                game.pipeMarks[game.headCol][game.headRow] |= 16;
                                game.pendingTurn = false;
                                game.pendingBend = true;
                            } else if (game.pendingBend) {
                                // A completed cell uses one move of the quota and earns level / 16
                                // + 1 points, or twice that once the quota is met.
                                game.bendCount++;
                                game.pipeMarks[game.headCol][game.headRow] |= bendBits[game.flowExit];
                                game.pendingBend = false;
                                if (game.movesLeft > 0) {
                                    game.movesLeft--;
                                    game.score += (game.level / 16 + 1);
                                    game.needRedraw = false;
                                } else {
                                    game.score += 2 * (game.level / 16 + 1);
                                    game.needRedraw = false;
                                }
                            } else {


                                // Steps the head one cell in the outlet direction.
                                switch (game.flowExit) {
                                    case DIR_DOWN:
                                        game.headRow++;
                                        break;
                                    case DIR_LEFT:
                                        game.headCol--;
                                        break;
                                    case DIR_UP:
                                        game.headRow--;
                                        break;
                                    case DIR_RIGHT:
                                        game.headCol++;
                                        break;
                                }

                                //wstepna kontrola
                                if (game.headCol > 9 || game.headCol < 0 || game.headRow > 6 || game.headRow < 0) {
                                    // Leaving the 10 by 7 board stops the flow.
                                    game.flowStopped = true;
                                } else if ((game.grid[game.headCol][game.headRow] < 1) || (game.grid[game.headCol][game.headRow] > 7) ||
                                        (game.grid[game.headCol][game.headRow] < TILE_7 && pipeExits[game.grid[game.headCol][game.headRow] - 1][game.flowExit] == 0)) {
                                    // The flow also stops at a non-pipe cell (empty, start or
                                    // obstacle), or at a pipe whose pipeExits entry for the
                                    // direction of travel is 0, meaning it has no opening on that
                                    // side. Pipe 7 skips the table and accepts every direction.
                                    game.flowStopped = true;
                                } else {
                                    // (flowExit + 2) % 4 is the side the flow entered from; for
                                    // example, moving right (2) enters through the left half, bit
                                    // 1.
                                    game.pipeMarks[game.headCol][game.headRow] |= bendBits[(game.flowExit + 2) % 4];
                                    game.pendingTurn = true;
                                    if (game.grid[game.headCol][game.headRow] < TILE_7) //normal bend
                                    {
                                        // The table value minus 1 is the new direction; for
                                        // example, moving right (2) into pipe 6 reads 2, so the
                                        // flow turns up (1). Pipe 7 keeps the direction, so the
                                        // flow passes straight through.
                                        game.flowExit = pipeExits[game.grid[game.headCol][game.headRow] - 1][game.flowExit] - 1;
                                    }
                                    game.highlightCol = game.headCol;
                                    game.highlightRow = game.headRow;


                                } //END IF
                            }//END IF
                        }//END IF
                    }//END IF
                    // Repaints every tick. After a stop, a met quota passes the level, and any
                    // other stop ends the game.
                    game.repaint();
                    if (game.flowStopped && game.movesLeft == 0)//poziom ukonczony
                    {
                        // Undoes a pound-key freeze so the next board starts at normal speed.
                        if (game.timerStopped) {
                            game.speedMs = game.savedSpeedMs;
                            game.acceleration = game.savedAcceleration;
                        }
                        // Blocks keys during the cleanup.
                        game.timerStopped = true;
                        //zabranie punktów za bledy
                        for (int y = 0; y < 7; y++) {
                            for (int x = 0; x < 10; x++) {
                                // Removes each placed pipe the flow never reached, one every 300
                                // ms, at 2 * (level / 16 + 1) points each, with score floored at
                                // 0; empty cells and obstacles are skipped.
                                if (game.pipeMarks[x][y] == 0 && game.grid[x][y] != 0 && game.grid[x][y] != 12) {
                                    game.grid[x][y] = 0;
                                    game.score -= 2 * (game.level / 16 + 1);
                                    if (game.score < 0) {
                                        game.score = 0;
                                    }
                                    game.needRedraw = false;
                                    game.repaint();
                                    try {
                                        sleep(300);
                                    } catch (InterruptedException ie) {
                                    }
                                }
                            }
                        }
                        // Shows the level banner, raises the level (switching pipe images when it
                        // reaches 16) and builds the next board.
                        game.timerStopped = false;
                        game.banner = 1;
                        //ekran nastepnego poziomu
                        game.needRedraw = false;
                        try {
                            game.repaint();
                            sleep(500);
                            game.level++;
                            if (game.level == 16) {
                                game.reloadPipeImages();
                            }
                            game.repaint();
                            sleep(1500);
                        } catch (InterruptedException ie) {
                        }
                        game.banner = 0;
                        // initBoard clears flowStopped, so the loop continues, and raises
                        // acceleration, so the next level runs faster.
                        game.initBoard();

                    }//SPRAWDZ CZY KONIEC POZIOMU
                    else if (game.flowStopped && game.movesLeft != 0)//KONIEC GRY
                    {
                        // The game-over banner stays up through the cleanup and a 2 second pause.
                        game.banner = 2;
                        game.flowStopped = false;
                        if (game.timerStopped) {
                            game.speedMs = game.savedSpeedMs;
                            game.acceleration = game.savedAcceleration;
                        }
                        game.timerStopped = true;

                        //zabranie punktów za bledy
                        for (int y = 0; y < 7; y++) {
                            for (int x = 0; x < 10; x++) {
                                if (game.pipeMarks[x][y] == 0 && game.grid[x][y] != 0 && game.grid[x][y] != 12) {
                                    game.grid[x][y] = 0;
                                    game.score -= 2 * (game.level / 16 + 1);
                                    if (game.score < 0) {
                                        game.score = 0;
                                    }
                                    game.needRedraw = false;
                                    game.repaint();
                                    try {
                                        sleep(300);
                                    } catch (InterruptedException ie) {
                                    }
                                }
                            }
                        }
                        game.timerStopped = false;

                        try {
                            sleep(2000);
                        } catch (InterruptedException ie) {
                        }
                        game.banner = 0;
                        // zapis rekordu
                        switch (game.speedMs) {
                            case 1500:
                                if (game.best1500 < game.score) {
                                    game.best1500 = game.score;
                                }
                                break;
                            case 1300:
                                if (game.best1300 < game.score) {
                                    game.best1300 = game.score;
                                }
                                break;
                            case 1100:
                                if (game.best1100 < game.score) {
                                    game.best1100 = game.score;
                                }

                                break;
                            case 900:
                                if (game.best900 < game.score) {
                                    game.best900 = game.score;
                                }

                                break;



                        }
                        // The best level is keyed by speedSetting instead, and it is saved
                        // together with the records.
                        if (game.bestLevels[(1500 - game.speedSetting) / 200] < game.level) {
                            game.bestLevels[(1500 - game.speedSetting) / 200] = game.level;
                        }
                        game.saveSettings();
                        // STATE_SPLASH means the canvas is not drawn, so the switch to the menu is
                        // skipped then.
                        if (game.state != STATE_SPLASH) {
                            // STATE_DONE makes paint show the demo image and lets the right soft
                            // key start a new game.
                            game.state = STATE_DONE;
                            ((Pipe) game.owner).showMainMenu();
                        }
                    }//ELSE IF
                }//if STATE_PLAY
            }
        }
    }
}
