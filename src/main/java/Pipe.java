/*
 * Game MIDlet that, once the framework has loaded the splash, builds the localized texts, an icon
 * main menu, a settings form and a data-clearing form, then reacts to the user's choices. Menu
 * picks arrive in handleMenuItem and are told apart by the menu's title string, so the main and
 * level menus must keep distinct titles. Settings are held in two places that applySettings keeps
 * in step: the optionFlags array behind the check boxes, and an option value kept on the game
 * canvas in which 1 is vibration, 2 is sound and 4 is the backlight.
 */
import app.framework.GameMidlet;
import app.framework.SplashCanvas;
import app.framework.Toolkit;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

public class Pipe extends GameMidlet
{
//application-specific fields
   protected String helpText;
   protected String aboutText;

   private static String menuItems[];

   private String menuTitle;
   private Image menuIcons[];

   private Form settingsForm;
   private ChoiceGroup optionsGroup;
   private ChoiceGroup difficultyGroup;
   /**
    * Check-box states in form order (sound, backlight, vibration), rebuilt from the canvas options
    * in buildUi and refilled from the form in applySettings.
    */
   private boolean optionFlags[];
   private String difficultyNames[];

   private String levelNames[];
   private String levelTitle;

   private Form clearForm;
   private ChoiceGroup buttonsGroup;
   /**
    * Sized to the two entries of buttonsGroup, because getSelectedFlags fills one slot per entry;
    * slot 0 is the yes answer.
    */
   private boolean buttonFlags[] = new boolean[] { false, true };

   /**
    * Runs once from the framework thread after the splash has loaded, and the locale was loaded in
    * the constructor before that thread started, so every localize call below finds its strings.
    */
   public void onUpdate() {
      buildUi();
   }

   public void buildUi() {
      super.onUpdate();
      
      menuTitle = Toolkit.localize("tytulMenu");
      helpText = Toolkit.localize("pomoc");
      aboutText = Toolkit.localize("o grze1");
      // Fixed text is spliced between the two localized about parts and is not translated.
      aboutText += "Pixelworks\nwww.pixelworks.example";
      aboutText +=  Toolkit.localize("o grze2");
      aboutText += "Jan 'nick' Nowak";
      levelTitle = Toolkit.localize("wybierz poziom");
      difficultyNames = new String[] { Toolkit.localize("nowicjusz"), Toolkit.localize("ekspert") };
      // Unpacks the canvas option value into check-box order: 2 (sound) goes to slot 0, 4
      // (backlight) to slot 1 and 1 (vibration) to slot 2. For options 5 the boxes read false,
      // true, true.
      optionFlags = new boolean[] { (((PipeGame) canvas).getOptions() & 2) == 2, (((PipeGame) canvas).getOptions() & 4) == 4, (((PipeGame) canvas).getOptions() & 1) == 1 };
      // The saved options reach Toolkit and the lights at a start too, as applySettings hands them on.
      Toolkit.setOptionFlags(((PipeGame) canvas).getOptions() & (Toolkit.FLAG_VIBRATE | Toolkit.FLAG_SOUND));
      Toolkit.setFlashLights(optionFlags[1]);
      // The order here fixes the item numbers 0 to 7 that handleMenuItem switches on.
      menuItems = new String[] {
            Toolkit.localize("menuKontynuuj"),
            Toolkit.localize("menuNowa"),
            Toolkit.localize("menuInstrukcje"),
            Toolkit.localize("menuNaj"),
            Toolkit.localize("menuUstawienia"),
            Toolkit.localize("menuCzysc"),
            Toolkit.localize("menuOgrze"),
            Toolkit.localize("menuWyjdz")
      };

      //load menu icons
      Image[] iconTable = Toolkit.loadImages("/m_icons.png", menuItems.length, true);
      menuIcons = new Image[iconTable.length];
      for (int i = 0; i < menuItems.length; i++) {
         // showMenu rejects mutable icons, and the frames cut by loadImages are mutable, so each
         // one is copied into an immutable image here.
         menuIcons[i] = Image.createImage(iconTable[i]);
      }

      //create settings form
      settingsForm = new Form(Toolkit.localize("tytulUstawien"));

      optionsGroup = new ChoiceGroup(null, Choice.MULTIPLE);
      optionsGroup.append(Toolkit.localize("IDzwiek"), null);
      optionsGroup.append(Toolkit.localize("ISwiatlo"), null);
      optionsGroup.append(Toolkit.localize("IWibracje"), null);
      optionsGroup.setSelectedFlags(optionFlags);
      settingsForm.append(optionsGroup);

      difficultyGroup = new ChoiceGroup(
            Toolkit.localize("trudnosc"), Choice.EXCLUSIVE,
            difficultyNames,
            null);
      // The stored difficulty index selects the matching entry, with 0 for the first name.
      difficultyGroup.setSelectedIndex(((PipeGame) canvas).getDifficulty(), true);
      settingsForm.append(difficultyGroup);

      //create clean form
      clearForm = new Form(Toolkit.localize("menuCzysc"));
      clearForm.append(Toolkit.localize("napewnoWyczyscic?"));
      clearForm.append(Toolkit.localize("wskazowkaUstawien"));

      buttonsGroup = new ChoiceGroup(null, Choice.EXCLUSIVE);
      buttonsGroup.append(Toolkit.localize("tak"), null);
      buttonsGroup.append(Toolkit.localize("nie"), null);
      // No is preselected, so confirming the forms without touching this group does not clear the
      // data.
      buttonsGroup.setSelectedIndex(1, true);

      clearForm.append(buttonsGroup);

   }

   //methods
   public void showMainMenu() {
      showMenu(menuItems, menuIcons, menuTitle, 0);
   }

   private void showLevelMenu() {
      showMenu(levelNames, null, levelTitle, 0);
   }

   /**
    * Both menus report here: the title tells which one was used, and itemNumber is the index into
    * that menu's captions.
    */
   protected void handleMenuItem(String title, int itemNumber) {

      System.out.println("menutitle="+title);

      if (title.equals(menuTitle)) {
         switch (itemNumber) {
            case 0: //Kontynuuj
               // Continue starts a level only when no game is running, so it also serves as a
               // first start.
               if (!((PipeGame) canvas).isPlaying()) {
                  // zacznij nowa gre
                  ((PipeGame) canvas).startLevel();
               }

               Toolkit.showScreen(canvas);
               break;

            case 1: //Nowa Wybierz poziom
               // Only levels up to the best one reached are offered. A best level of 3 lists three
               // entries, and picking index 1 later sets level 2.
               levelNames = new String[((PipeGame) canvas).getBestLevel()];
               for (int i = 0; i < levelNames.length; i++) {
                  levelNames[i] = Toolkit.localize("poziom") + " " + (i + 1);
               }
               showLevelMenu();
               break;

            case 2: //Pomoc
               Toolkit.showInfo(helpText, Toolkit.localize("tytulPomoc"));
               break;

            case 3: //Najlepszy wynik
               Toolkit.showInfo(((PipeGame) canvas).getScoreText(), Toolkit.localize("tytulNaj"));
               break;

            case 4: //Ustawienia
               showForm(settingsForm);
               break;

            case 5: //Wyczyść pamięć
               showForm(clearForm);
               break;

            case 6: //O grze
               Toolkit.showInfo(aboutText + FRAMEWORK_CREDIT, Toolkit.localize("tytulOgrze"));
               break;

            case 7: //Zakończ
               // MIDP does not call destroyApp when a MIDlet ends itself, so it is called here
               // before notifyDestroyed to run the canvas's onDestroy.
               destroyApp(false);
               notifyDestroyed();
               break;
         }
      } else if (title.equals(levelTitle)) {
         ((PipeGame) canvas).setLevel(itemNumber + 1);
         // A failed splash load is ignored so the level still starts.
         try {
            ((PipeGame) canvas).loadSplash();
         } catch (Exception ex1) {}

         //i rozpocznij grę
         canvas.start();
         Toolkit.showScreen(canvas);
      }
   }

   /**
    * The framework calls this when either form is confirmed. It reads both forms every time,
    * whatever f is, so the settings and the clear request are applied together.
    */
   protected void applySettings(Form f) {
      // pobierz ustawienia z formatki
      optionsGroup.getSelectedFlags(optionFlags);
      // Packs the check boxes into Toolkit bits. The backlight has no Toolkit bit and is added as
      // 4 only for the canvas, so with sound and backlight checked Toolkit gets 2 and the canvas
      // gets 6.
      int options = 0;
      if (optionFlags[2]) {
         options |= Toolkit.FLAG_VIBRATE;
      }
      if (optionFlags[0]) {
         options |= Toolkit.FLAG_SOUND;
      }
      Toolkit.setOptionFlags(options);

      Toolkit.setFlashLights(optionFlags[1]);
      ((PipeGame) canvas).setOptions(options|(optionFlags[1] ? 4 : 0));
      buttonsGroup.getSelectedFlags(buttonFlags);
      // A yes answer resets the canvas settings and then shows the defaults in the forms, with
      // every option on and the first difficulty, which the difficulty read below then stores.
      if (buttonFlags[0]) {
         ((PipeGame) canvas).resetSettings();
         buttonsGroup.setSelectedIndex(1, true); //uz nie przycisk tak
         Toolkit.setOptionFlags(options|Toolkit.FLAG_VIBRATE|Toolkit.FLAG_SOUND);
         Toolkit.setFlashLights(true);
         difficultyGroup.setSelectedIndex(0, true); //Nowicjusz
         optionFlags[0] = true;
         optionFlags[1] = true;
         optionFlags[2] = true;
         optionsGroup.setSelectedFlags(optionFlags);
      }

      ((PipeGame) canvas).setDifficulty(difficultyGroup.getSelectedIndex());

      //zapisz ustawienia
      try {
         ((PipeGame) canvas).saveSettings();
      } catch (Exception ex) {}
   }

   /**
    * Framework hook called from the GameMidlet constructor; every PipeGame cast in this class
    * relies on the canvas returned here.
    */
   protected SplashCanvas createCanvas() throws Exception {
      return new PipeGame(this);
   }
}
