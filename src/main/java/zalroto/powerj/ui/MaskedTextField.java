package zalroto.powerj.ui;

import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

/**
<P> A <B>MaskedTextField</B> component   allows one-line text input from the
    user similar to <I>TextField</I> class but with an input mask 
(sort of pattern to control filtering of user input).
<P> Think of it as a combination of <I>TextField</I> and <I>MaskedEdit</I>
    classes ..
*/
public class MaskedTextField
extends java.awt.TextField
implements java.awt.event.FocusListener,
           java.awt.event.KeyListener,
           java.awt.event.TextListener 
{
	static final long serialVersionUID = -5074824019544783140L;
	
   /**
    * Instance of mask used for validating input
    * @serial
    */
   protected char[] _inputMask = { '*', ' ' };

   /**
    * Char used for prompting in input mask
    * @serial
    */
   protected char _promptChar = ' ';

   /**
    * Text with prompting after applying input mask
    * @serial
    */
   protected char[] _displayMask = { ' ' };
   
   /**
    * Instance of passed text in constructor (or setText())
    * @serial
    */
   protected char[] _text = { ' ' };
					
   /**
    * Emit/don't emit sound signalling error on invalide key pressed
    * @serial
    */
   protected boolean _beepOnError;

   /**
    * Output mask or Java format (date/time or number)
    * @serial
    */
   protected String _outputPattern;

   /**
    * When focus is lost: if true then empty date is set to current date
    * @serial
    */
   protected boolean _useCurrentDate;

   /**
    * When focus is lost: if true then date, time or number formatting errors will
    * be flagged using ERROR.
    * @serial
    */
   protected boolean _flagOutputError;

   /**
    * Toolkit instance used for beeping
    */
   protected transient Toolkit tk = this.getToolkit();

   /**
    * Flag for informing if next text changed is generated internally or by user
    */
   protected transient boolean _ignoreTextValueChanged;

   /**
    * True if gained focus and False if lost focus
    */
   protected transient boolean _hasFocus;

   /**
    * True while select() hands on to the inherited select, which measures the shown text
    */
   protected transient boolean _selecting;


   /**
    * Constructs a new TextField.
    */
   public MaskedTextField()
   {
      super();
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Constructs a new TextField initialized with the specified number of columns or characters
    * @param value The number of columns to use to calculate the preferred width.
    */
   public MaskedTextField(int value)
   {
      super(value);
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Constructs a new TextField initialized with the specified mask.
    * @param mask The mask to use.
    */
   public MaskedTextField(String mask)
   {
      super();
      
      this.setInputMask(mask);
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Constructs a new TextField initialized with the specified mask and the specified number of
    * columns or characters
    * @param mask The mask to use.
    * @param columns The number of columns to use to calculate the preferred width.
    */
   public MaskedTextField(String mask, int columns)
   {
      super(columns);
   
      this.setInputMask(mask);
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Constructs a new TextField initialized with the specified
    * mask and text.
    * @param mask The mask to use.
    * @param text The text to use.
    */
   public MaskedTextField(String mask, String text)
   {
      super();

      this.setInputMask(mask);
      // The flag is set so the text event caused by the initial setText is not parsed as user
      // input.
      this._ignoreTextValueChanged = true;
      this.setText(text);
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Constructs a new TextField initialized with the specified
    * mask, text and prompt char
    * @param mask The mask to use.
    * @param text The text to use.
    * @param promptChar The prompt char to use.
    */
   public MaskedTextField(String mask, String text, char promptChar)
   {
      super();
      this.setPromptChar(promptChar);
      this.setInputMask(mask);
      this.setText(text);
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Constructs a new TextField initialized with the specified
    * mask and text and the specified number of columns or characters
    * @param mask The mask to use.
    * @param text The text to use.
    * @param columns The number of columns to use to calculate the preferred width.
    */
   public MaskedTextField(String mask, String text, int columns)
   {
      super(columns);
      this.setInputMask(mask);
      this.setText(text);
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Constructs a new TextField initialized with the specified mask
    * text and prompt char and the specified number of columns or characters
    * @param mask The mask to use.
    * @param text The text to use.
    * @param promptChar The prompt char to use.
    * @param columns The number of columns to use to calculate the preferred width.
    */
   public MaskedTextField(String mask, String text, char promptChar, int columns)
   {
      super(columns);
      this.setPromptChar(promptChar);
      this.setInputMask(mask);
      this.setText(text);
      addFocusListener(this);
      addKeyListener(this);
      addTextListener(this);
   }

   /**
    * Selects characters from the text field.
    * @param selStart The start character position
    * @param selEnd The end character position
    */
   public synchronized void select(int selStart, int selEnd)
   {
      // The selection is clamped to the current peer text, so values out of range never reach the
      // peer.
      String text = super.getText();
      
      if (selStart < 0) selStart = 0;
      if (selStart > text.length()) selStart = text.length();
      if (selEnd > text.length()) selEnd = text.length();
      if (selEnd < selStart) selEnd = selStart;
   
      this._selecting = true;
      super.select(selStart, selEnd);
      this._selecting = false;
   }

   /**
    * Invoked when a key has been pressed.
    * @param event The KeyEvent event
    */
   public void keyPressed(KeyEvent event)
   {
      if (!this.isEditable()) return;
      int posInput = this.getSelectionStart(), end = this.getSelectionEnd();
      char keyChar = event.getKeyChar();

      this._ignoreTextValueChanged = false;
      
      if (posInput != end && (event.getKeyCode() == KeyEvent.VK_BACK_SPACE || event.getKeyCode() == KeyEvent.VK_DELETE ||
          !(Character.isISOControl(keyChar) || event.isActionKey() || keyChar == KeyEvent.CHAR_UNDEFINED)))
      {
	 // Some text is selected so display the mask values over the selected range ..
         int pos = posInput * 2, endpos = end * 2;
         while (pos < endpos && pos < this._inputMask.length)
         {
            if (this._inputMask[pos] == '#' || this._inputMask[pos] == '?' || 
                this._inputMask[pos] == 'U' || this._inputMask[pos] == 'L' ||
                this._inputMask[pos] == 'M' || this._inputMask[pos] == '*') this._displayMask[pos / 2] = this._promptChar;
            else this._displayMask[pos / 2] = this._inputMask[pos];
            pos += 2;
         }
      }

      if (event.getKeyCode() == KeyEvent.VK_BACK_SPACE)
      {
         // Backspace was pressed
         keyChar = '\0';
         
         if (posInput == end)
         {
            // Backspace with no selection moves back to the nearest input position before the
            // caret. If there is none, it stays on the caret position, and that position is then
            // cleared.
            int pos = (posInput - 1) * 2;
            while (pos > -1 && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && this._inputMask[pos] != 'U' &&
                                this._inputMask[pos] != 'L' && this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos -= 2;
            // pos is always even here, so pos / 2 gives the display index.
            posInput = pos > -1 ? pos / 2 : posInput;
         }
      }
      else
      {
         if (event.getKeyCode() == KeyEvent.VK_DELETE)
         {
            // Delete was pressed
            // Move to the next input position, which is then cleared with the prompt character
            keyChar = '\0';
            // Delete moves forward past literals, so it clears the next input position and never a
            // literal.
            int pos = posInput * 2;
            while (pos < this._inputMask.length && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && 
                                    this._inputMask[pos] != 'U' && this._inputMask[pos] != 'L' &&
                                    this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos += 2;
            posInput = pos / 2;
         }
         else if (Character.isISOControl(keyChar) || event.isActionKey() || keyChar == KeyEvent.CHAR_UNDEFINED) return;
         else
         {
            // Normal character was pressed
            int pos = posInput * 2;
            // Skip mask text to user input area
            while (pos < this._inputMask.length && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && 
                                    this._inputMask[pos] != 'U' && this._inputMask[pos] != 'L' &&
                                    this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos += 2;
            posInput = pos / 2;
            // Typed characters are drawn by this handler, so the text event raised by the field
            // for the key is not parsed again.
            this._ignoreTextValueChanged = true;
         }
      }
      
      // The key is consumed, and keyTyped consumes its KEY_TYPED, so the peer never inserts it;
      // the display mask is the only source of the shown text.
      event.consume();
      
      // A position past the end means the caret is beyond the last input position, so the key is
      // refused.
      if (posInput < this._displayMask.length)
      {
         if (keyChar == '\0')
         {
            // Clear this position with the prompt character
            this._displayMask[posInput] = this._promptChar;
         }
         else
         {
            if (this.enterChar(keyChar, posInput))
            {
               // Correct key entered ..
               // Skip mask text to user input area
               int pos = (posInput + 1) * 2;
               while (pos < this._inputMask.length && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && 
                                                       this._inputMask[pos] != 'U' && this._inputMask[pos] != 'L' &&
                                                       this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos += 2;
               posInput = pos / 2;
            }
         }
         this._ignoreTextValueChanged = true;
         super.setText(new String(this._displayMask));

         // The caret is set to the computed position because rewriting the text would otherwise
         // leave it where the peer puts it.
         this.select(posInput, posInput);
      }
      else
      {
         // Warn user with a beep
         if (this._beepOnError && this.tk != null) this.tk.beep();
      }
   }

   public void keyReleased(KeyEvent event)
   {

   }

   public void keyTyped(KeyEvent event)
   {
      if (this.isEditable()) event.consume();
   }

   /**
    * Handles paste, cut and direct text changes
    * @param event TextEvent
    */
   public void textValueChanged(TextEvent event)
   {
      // Text events raised by this class itself set the flag first. The flag is cleared on the
      // first event so that later paste or cut events are parsed.
      if (this._ignoreTextValueChanged) {
        this._ignoreTextValueChanged = false;
        return;
      }
      
      // Without focus the field shows the formatted output, which does not follow the mask layout,
      // so that text is not reparsed.
      if (!this._hasFocus) return;
      
      int count, pos = 0, i = 0, posInput = this.getSelectionStart();
      super.getText();
      char text[] = super.getText().toCharArray();

      // An emptied field is kept empty rather than refilled with the prompt mask.
      if ((count = text.length) == 0) {
        this._ignoreTextValueChanged = true;
        super.setText("");
        return;
      }
      
      // The pasted text is matched char by char against input positions. Rejected chars are
      // skipped and do not use up a position.
      while (pos < this._displayMask.length && i < count)
      {
	// Correct key entered ..
        if (this.enterChar(text[i++], pos))
        {
          // Skip mask text to user input area
          int posm = (pos + 1) * 2;
          while (posm < this._inputMask.length && (this._inputMask[posm] != '#' && this._inputMask[posm] != '?' && 
                                                   this._inputMask[posm] != 'U' && this._inputMask[posm] != 'L' &&
                                                   this._inputMask[posm] != 'M' && this._inputMask[posm] != '*')) posm += 2;
          pos = posm / 2;
        }
      }

      // This compares a char array with a String, which is never equal, so the display mask is
      // always written back.
      if (!this._displayMask.equals(super.getText())) {
        this._ignoreTextValueChanged = true;
        super.setText(new String(this._displayMask));
        this.select(posInput, posInput);
      }
   }

   public void focusGained(FocusEvent event)
   {
      // The formatted output is replaced by the raw masked text so that editing works on the mask
      // layout.
      this._hasFocus = true;
      this._ignoreTextValueChanged = true;
      super.setText(new String(this._displayMask));
   }
      
   public void focusLost(FocusEvent event)
   {
      this._hasFocus = false;

      // getText trims trailing blanks, so a field holding only prompts or spaces counts as empty,
      // and format then gets "".
      if (this.getText().trim().length() > 0) {
        this._ignoreTextValueChanged = true;
        // On focus loss the shown text is the output pattern applied to the full masked text,
        // including literals and prompt chars.
        super.setText(format(this.getMaskedText(), this.getOutputPattern(), this._flagOutputError, this._useCurrentDate));
      }
      else {
        this._ignoreTextValueChanged = true;
        super.setText(format("", this.getOutputPattern(), this._flagOutputError, this._useCurrentDate));
      }
   }

   /**
    * Sets the prompt character
    * By default is ' ' (space) character
    * @param prompt The character prompt
    */
   public void setPromptChar(char prompt)
   {
      this._promptChar = prompt;
      // The prompt char is copied into the display when the display is rebuilt, so the display has
      // to be rebuilt here and the saved text entered again.
      this.parseInputMask();
      this.enterText();
   }
   
   /**
    * Gets the prompt character
    */
   public char getPromptChar()
   {
      return this._promptChar;
   }
   
   /**
    * Sets input mask string.
    * <P>This is a string of characters that determines what type of data users can enter
    * at run time.
    * </P>
    * <P>Mask characters:
    * <pre>
    * <b>#</b>  Only digits can be entered.
    * <b>?</b>  Only letters and digits can be entered.
    * <b>U</b>  Only upper case letters can be entered.
    * <b>L</b>  Only lower case letters can be entered.
    * <b>M</b>  Only letters can be entered.
    * <b>*</b>  Any character can be entered.
    * <b>\</b>  Escape character, the following character is taken as a literal.
    * <b>,</b>  Shown as the locale grouping separator.
    * <b>.</b>  Shown as the locale decimal separator.
    * </pre>
    * Any other character is shown as a literal.
    * </P>
    * <P>An empty mask is replaced by "*" (any character).
    * </P>
    * @param mask character string that determines the type of data users
    * can enter at run time.
    */
   public void setInputMask(String mask)
   {
      // An empty mask becomes a single any-char position. A null mask is not handled and fails on
      // length().
      if (mask.length() == 0) mask = "*";

      int len = mask.length();
      StringBuffer mask0 = new StringBuffer();

      // The current entry is pulled out of the old mask before the mask is replaced, so enterText
      // can lay the same characters over the new mask.
      this.extractText();

      for (int i = 0; i < len; i ++) {
      	 char ch;
      	 // An escape pair "\x" already takes two slots, so the literal sits at the odd index after
      	 // the '\\' and keeps the two-slots-per-position layout. A trailing lone '\\' appends one
      	 // char, and the mask length then becomes odd.
      	 if ((ch = mask.charAt(i)) == '\\') {
            mask0.append('\\');
            if (i + 1 < len) {
               i ++;
	       mask0.append(mask.charAt(i));
            }
	 }
	 else {
            mask0.append(ch).append(' ');
	 }
      }

      len = mask0.length();
      // Each mask char is stored at an even index followed by a filler slot, so display position p
      // maps to _inputMask[p * 2]. For example, "##/##" becomes ten chars and a five-char display.
      this._inputMask = new char[len];
      mask0.getChars(0, len, this._inputMask, 0);

      this.parseInputMask();
      this.enterText();
   }
   
   /**
    * Gets the current input mask of textfield
    * @return The input mask
    */
   public String getInputMask()
   {
      StringBuffer sb = new StringBuffer();
      // Only even slots hold mask chars, so this returns one char per position. Escape pairs come
      // back without the '\\'.
      for (int i = 0; i < this._inputMask.length; i += 2) {
        sb.append(this._inputMask[i]);
      }
      return new String(sb);
   }

   /**
    * Gets the input text after mask has been applied
    */
   public synchronized String getMaskedText()
   {
      return new String(this._displayMask);
   }
   
   /**
    * Sets the text component to a specified string.
    * @param text The new text.
    */
   public synchronized void setText(String text)
   {
      // The new text replaces the saved text, and the display is reset to prompts before the chars
      // are entered.
      this._text = text.toCharArray();
      this.parseInputMask();
      
      if (this._inputMask.length != 0)
      {
         int pos = 0 * 2;
         
         while (pos < _inputMask.length && (this._inputMask[pos] != '#' && _inputMask[pos] != '?' && 
                                            this._inputMask[pos] != 'U' && _inputMask[pos] != 'L' &&
                                            this._inputMask[pos] != 'M' && _inputMask[pos] != '*')) pos += 2;
      
         int posInput = pos / 2;
         // Entry stops once the display is full, so extra chars are dropped.
         for (int i = 0; i < _text.length && posInput < _displayMask.length; i++) {
            if (this.enterChar(this._text[i], posInput)) {
               // Correct key entered ..
               // Skip mask text to user input area
               pos = (posInput + 1) * 2;
               while (pos < this._inputMask.length && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && 
                                                       this._inputMask[pos] != 'U' && this._inputMask[pos] != 'L' &&
                                                       this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos += 2;
               posInput = pos / 2;
            }
         }
      }

      // Apply the output pattern to the displayed text
      if (this._hasFocus) this.focusGained(null);
      else this.focusLost(null);
   }

   /**
    * Returns the text contained in this text component.
    */
   public synchronized String getText()
   {
      if (this._selecting) return super.getText();
      this.extractText();
      
      // Find last valid character in array
      int end = _text.length - 1;
      while (end > -1 && _text[end] <= ' ') end--;

      if (end < 0) return new String();
      else return new String(_text, 0, end + 1);
   }
  
   /**
    * Sets the flag indicating if system beep on error occurs
    * @param beep If true will beep on error
    */
   public void setBeepOnError(boolean beep)
   {
      this._beepOnError = beep;
   }

   /**
    * Gets the flag indicating if system beep on error occurs
    */
   public boolean getBeepOnError()
   {
      return this._beepOnError;
   }

   /**
    * Sets the output pattern applied when focus is lost.
    * <PRE>
    * 'd:' Java date pattern (SimpleDateFormat)
    * 't:' Java time pattern (SimpleDateFormat)
    * 'n:' Java number pattern (DecimalFormat)
    * 's:' String mask, see formatString
    * </PRE>
    * A pattern without a colon is a string mask. A null or empty pattern means "S:M*".
    * @param format The output pattern
    */ 
   public void setOutputPattern(String format)
   {
      this._outputPattern = format;
   }

   /**
    * Gets output mask when focus is lost or Java format mask (date/time or number)
    */
   public String getOutputPattern()
   {
      return this._outputPattern;
   }

   /**
    * Property to indicate if current date/time must be used when date/time is empty.
    * @param useCurrentDate if useCurrentDate is false then empty date/time is not set to current date/time.
    */
   public void setUseCurrentDate(boolean useCurrentDate)
   {
      this._useCurrentDate = useCurrentDate;
   }

   /**
    * Property to indicate if current date/time must be used when date/time is empty.
    */
   public boolean getUseCurrentDate()
   {
      return this._useCurrentDate;
   }

   /**
    * Property to indicate if formatting errors are shown as ERROR followed by the error message.
    * @param flagError if flagError is false then a failed formatting gives an empty text.
    */
   public void setFlagOutputError(boolean flagError)
   {
      this._flagOutputError = flagError;
   }

   /**
    * Property to indicate if formatting errors are shown as ERROR followed by the error message.
    */
   public boolean getFlagOutputError()
   {
      return this._flagOutputError;
   }

   /** Format text, according to 'format' string.
    * The 'format' string starts with 'd:', 't:' or 'n:' for a Java date, time or number pattern,
    * or with 's:' for a string mask (see formatString).
    * A format without a colon is a string mask; a null or empty format means "S:M*".
    * @param text Text input
    * @param format Output pattern
    * @param reportErrors If true, errors are returned as ERROR followed by the error message
    * @param useCurrentDate if useCurrentDate is false then empty date/time is not set to current date/time.
    */
   public static String format(String text, String format, boolean reportErrors, boolean useCurrentDate)
   {
      // A missing pattern becomes "S:M*", which copies the text unchanged through formatString.
      if (format == null || format.length() == 0) {
         format = "S:M*";
      }
      int pos = format.indexOf(':');

      if (pos == -1) {
         // Assume that is a simple mask 
         return formatString(text, format.toCharArray());
      }

      // Only the first char picks the kind. Any other prefix before ':' is handled as a string
      // mask on what follows the colon.
      switch(format.charAt(0)) {
         case 'd':
         case 'D':
         // Return a Java format date ..
         String dateFormat = format.substring(pos + 1), dateText = new String();
         SimpleDateFormat formatter = new SimpleDateFormat();
         long date = 0;

         formatter.setLenient(true);
         formatter.setTimeZone(TimeZone.getDefault());
         formatter.applyPattern(dateFormat);
         try
         {
            // An empty date gives now only when useCurrentDate is set. Otherwise Date.parse("")
            // throws and the result is an error or "".
            if (useCurrentDate && text.length() == 0) date = System.currentTimeMillis();
            else date = Date.parse(text);
            dateText = formatter.format(new Date(date));
         }
         catch(Exception e) {
            if (reportErrors) {
               dateText = "ERROR";
               String s = e.getLocalizedMessage();
               if (s != null) dateText += ": " + s;
            }
         }
         return dateText;

         case 't':
         case 'T':
         // Return a Java format time ..
         String timeFormat = format.substring(pos + 1);
         SimpleDateFormat formatterTime = new SimpleDateFormat();
         String timeText = new String();
         long time = 0;

         formatterTime.setLenient(true);
         formatterTime.setTimeZone(TimeZone.getDefault());
         formatterTime.applyPattern(timeFormat);
         try
         {
            // The time text is parsed against a fixed date prefix so that a text holding only a
            // time can still be parsed as a full Date.
            time = Date.parse("01/01/1970 " + text);
            timeText = formatterTime.format(new Date(time));
         }
         catch(Exception e) {
            if (reportErrors) {
               timeText = "ERROR";
               String s = e.getLocalizedMessage();
               if (s != null) timeText += ": " + s;
            }
         }
         return timeText;

         case 'n':
         case 'N':
         // Return a Java format number ..
         String numberFormat = format.substring(pos + 1), numberText = new String();
         DecimalFormat format2 = new DecimalFormat();
         StringBuffer buf = new StringBuffer();
         ParsePosition pp = new ParsePosition(0);

         try
         {
            // The text is parsed with the default locale pattern before the target pattern is
            // applied, so the input must follow the locale number form. A null result, for text
            // with no number, gives "".
            Number number = format2.parse(text, pp);
            if (number == null) return numberText;
            format2.applyPattern(numberFormat);
            numberText = format2.format(number.doubleValue());
         }
         catch(Exception e) {
            if (reportErrors) {
               numberText = "ERROR";
               String s = e.getLocalizedMessage();
               if (s != null) numberText += ": " + s;
            }
         }
         return numberText;

         default:
         return formatString(text, format.substring(pos + 1).toCharArray());
      }
   }

   /** Assume that passed value format is Java format number
    */   
   public static String formatNumber(String text, String format)
   {
      // Return a Java format number ..
      DecimalFormat format2 = new DecimalFormat();
      String text2 = new String();
      StringBuffer buf = new StringBuffer();
      ParsePosition pp = new ParsePosition(0);

      try
      {
         Number number = format2.parse(text, pp);
         if (number == null) return text2;
         format2.applyPattern(format);
         try
         {
            text2 = format2.format(number.doubleValue());
         }
         catch(Exception e) {}
      
      }
      catch(Exception e) {}
   
      return text2;
   }
   
   /** Assume that passed value format is Java format number
    * <PRE>
    * format String
    *      Errors are returned as ERROR followed by the error message when reportError is true
    * </PRE>
    */   
   public static String formatNumber(String text, String format, boolean reportError)
   {
      // Return a Java format number ..
      DecimalFormat format2 = new DecimalFormat();
      String text2 = new String();
      StringBuffer buf = new StringBuffer();
      ParsePosition pp = new ParsePosition(0);

      try
      {
         Number number = format2.parse(text, pp);
         if (number == null) return text2;
         format2.applyPattern(format);
         try
         {
            text2 = format2.format(number.doubleValue());
         }
         catch(Exception e) {
           if (reportError) {
             text2 = "ERROR";
             String s = e.getLocalizedMessage();
             if (s != null) text2 += ": " + s;
           }
         }
      
      }
      catch(Exception e) {
        if (reportError) {
          text2 = "ERROR";
          String s = e.getLocalizedMessage();
          if (s != null) text2 += ": " + s;
        }
      }
   
      return text2;
   }
   
   /** Assume that passed value format is Java format date
    * <PRE>
    * format String
    *      Errors give an empty text
    * </PRE>
    */   
   public static String formatDate(String text, String format)
   {
      // Return a Java format date ..
      SimpleDateFormat formatter = new SimpleDateFormat();
      String text2 = new String();
      long date = 0;

      formatter.setLenient(true);
      formatter.setTimeZone(TimeZone.getDefault());
      formatter.applyPattern(format);

      try
      {
         // The current-date branch is never taken here, so empty text always fails to parse and
         // returns "".
         if (false && text.length() == 0) date = System.currentTimeMillis();
         else date = Date.parse(text);
         text2 = formatter.format(new Date(date));
      }
      catch(Exception e) {}

      return text2;
   }
   
   /** Assume that passed value format is Java format date
    * <PRE>
    * format String
    *      Errors are returned as ERROR followed by the error message when reportError is true
    * </PRE>
    */   
   public static String formatDate(String text, String format, boolean reportError, boolean useCurrentDate)
   {
      // Return a Java format date ..
      SimpleDateFormat formatter = new SimpleDateFormat();
      String text2 = new String();
      long date = 0;

      formatter.setLenient(true);
      formatter.setTimeZone(TimeZone.getDefault());
      formatter.applyPattern(format);

      try
      {
         if (useCurrentDate && text.length() == 0) date = System.currentTimeMillis();
         else date = Date.parse(text);
         text2 = formatter.format(new Date(date));
      }
      catch(Exception e) {
        if (reportError) {
          text2 = "ERROR";
          String s = e.getLocalizedMessage();
          if (s != null) text2 += ": " + s;
        }
      }
   
      return text2;
   }
   
   /** Assume that passed value format is Java format time
    */   
   public static String formatTime(String text, String format)
   {
      // Return a Java format time ..
      SimpleDateFormat formatter = new SimpleDateFormat();
      String text2 = new String();
      long time = 0;

      formatter.setLenient(true);
      formatter.setTimeZone(TimeZone.getDefault());
      formatter.applyPattern(format);

      try
      {
         time = Date.parse("01/01/1970 " + text);
         text2 = formatter.format(new Date(time));
      }
      catch(Exception e) {}

      return text2;
   }
   
   /** Assume that passed value format is Java format time
    * <PRE>
    * format String
    *      Errors are returned as ERROR followed by the error message when reportError is true
    * </PRE>
    */   
   public static String formatTime(String text, String format, boolean reportError)
   {
      // Return a Java format time ..
      SimpleDateFormat formatter = new SimpleDateFormat();
      String text2 = new String();
      long time = 0;

      formatter.setLenient(true);
      formatter.setTimeZone(TimeZone.getDefault());
      formatter.applyPattern(format);

      try
      {
         time = Date.parse("01/01/1970 " + text);
         text2 = formatter.format(new Date(time));
      }
      catch(Exception e) {
        if (reportError) {
          text2 = "ERROR";
          String s = e.getLocalizedMessage();
          if (s != null) text2 += ": " + s;
        }
      }
   
      return text2;
   }
   
   /** Format text according to a string mask.
    * <pre>
    *      \ Escape character, i.e., the following character is a literal not a mask character.
    *      u[n],U[n] Copies the next n characters (1 by default) converted to upper case.
    *      l[n],L[n] Copies the next n characters (1 by default) converted to lower case.
    *      m[n],M[n] Copies the next n characters (1 by default) unchanged.
    *      u*,U*,l*,L*,m*,M* Copies all remaining characters.
    *      Any other character is copied as a literal.
    * </pre>
    * @param text Text input
    * @param format String mask
    */   
   public static String formatString(String text, char[] format)
   {
      int len, i, i1, count = 0, count1 = 0, count2;
      // Empty or null text, or an empty mask, gives "".
      if (text == null || (len = text.length()) == 0) {
         return new String();
      }

      if ((count2 = format.length) == 0) {
         return new String();
      }

      StringBuffer mask = new StringBuffer();
    
      for (count = 0, count1 = 0; count < count2; count += i1) {
         char ch;
         i1 = 1;
      	 switch ((ch = format[count])) {
            case 'l':
            case 'L':
            case 'm':
            case 'M':
            case 'u':
            case 'U':
            // A code letter that follows '\\' is copied as a literal through the default branch.
            if (count == 0 || format[count - 1] != '\\') {
               // A code followed by '*' takes all remaining text and uses up two mask chars.
               if (count + 1 < count2 && format[count + 1] == '*') {
                  // Enter any number of characters ..
                  i1 = 2;
                  int ii = text.length();
                  while (count1 < ii) {
                     if (ch == 'u' || ch == 'U') mask.append(Character.toUpperCase(text.charAt(count1++)));
                     else if (ch == 'm' || ch == 'M') mask.append(text.charAt(count1++));
                     else if (ch == 'l' || ch == 'L') mask.append(Character.toLowerCase(text.charAt(count1++)));
                  }
                  break;
               }

               // Trailing digits give the count, and i1 grows so the digits are skipped. For
               // example, "U3" copies 3 chars in upper case.
               for (i = count + i1; i < format.length && Character.isDigit(format[i]); i++) { i1 ++; }
               int operation;
               if (i1 == 1) { operation = 1; }
               else operation = Integer.parseInt(new String(format, count + 1, i1 - 1));

               i = count1 + operation;
               // Copying stops at the end of the text, so a count larger than what is left simply
               // copies less.
               while (count1 < i && count1 < len) {
			      if (ch == 'u' || ch == 'U') mask.append(Character.toUpperCase(text.charAt(count1++)));
			      else if (ch == 'm' || ch == 'M') mask.append(text.charAt(count1++));
			      else if (ch == 'l' || ch == 'L') mask.append(Character.toLowerCase(text.charAt(count1++)));
               }
               break;
            }
            default:
            // A lone '\\' is dropped. A '\\' that follows another '\\' is copied as a literal.
            if (ch == '\\') {
               if (count == 0 || format[count - 1] != '\\') {
                  break;
               }
               // '\\' is a literal
               format[count - 1] = 0xff;
               format[count] = 0xff;
            }
            mask.append(ch);
         }
      }
      return new String(mask);
   }

   /**
    * Parses the input mask and loads the text of TextField with prompt characters
    */
   private void parseInputMask()
   {
      // The display holds one char per two mask slots, and every input position starts as the
      // prompt char.
      this._displayMask = new char[this._inputMask.length / 2];
      int i = 0, j = 0;
   
      while (i < this._inputMask.length)
      {
         switch (this._inputMask[i]) {
            case '#':
            case 'U':
            case 'L':
            case 'M':
            case '*':
            case '?': 
            this._displayMask[j] = this._promptChar; break;
            // For an escape, the literal is the char in the slot after the '\\', so an escaped '#'
            // shows as '#' and never takes input.
            case '\\': this._displayMask[j] = this._inputMask[i + 1]; break;
            case ':': this._displayMask[j] = this._inputMask[i]; break;
            case '/': this._displayMask[j] = this._inputMask[i]; break;
            // The locale grouping separator is read from formatting 1234.56. Char 1 is the
            // separator in a layout like "1,234.56"; a locale without grouping yields a digit here
            // instead.
            case ',': this._displayMask[j] = NumberFormat.getInstance().format(1234.56).charAt(1); break;
            // Char 5 is the decimal separator when the formatted 1234.56 reads like "1,234.56".
            case '.': this._displayMask[j] = NumberFormat.getInstance().format(1234.56).charAt(5); break;
            default:  this._displayMask[j] = this._inputMask[i]; break;
         }

         // Every internal setText raises a text event, and this flag makes textValueChanged skip
         // it rather than reparse it as user input.
         this._ignoreTextValueChanged = true;
         super.setText(new String(this._displayMask));
         i += 2;
         j ++;
      }
   }

   /**
    * Extracts the entered characters from the display mask into _text
    */
   private void extractText()
   {
      StringBuffer text = new StringBuffer();

      if (this._inputMask.length != 0)
      {
         for (int i = 0; i < this._inputMask.length; i += 2)
         {
            if (this._inputMask[i] == '#' || this._inputMask[i] == '?' ||
                this._inputMask[i] == 'U' || this._inputMask[i] == 'L' ||
                this._inputMask[i] == 'M' || this._inputMask[i] == '*') {
               int j = i / 2;
               // Prompt chars are returned as spaces, so unfilled positions read as blanks. Input
               // that equals the prompt char is read back as a blank as well.
               if (this._displayMask[j] == this._promptChar) text.append(' ');
               else text.append(this._displayMask[j]);
            }
         }
      }
      this._text = new char[text.length()];
      if (this._text.length > 0) text.getChars(0, this._text.length, this._text, 0);
   }

   /**
    * Get next possible enter position
    * @param currentPos current position which cannot contain a valid text character
    * @return Next valid enter position
    */
   private int getNextPosition(int currentPos)
   {
      // Moves forward from currentPos to the first input position. The result equals the display
      // length when no input position is left.
      int pos = currentPos * 2;
      // Skip mask text to user input area
      while (pos < this._inputMask.length && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && 
                              this._inputMask[pos] != 'U' && this._inputMask[pos] != 'L' &&
                              this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos += 2;
      return pos / 2;
   }

   /**
    * Just put display mask values over the selection range
    * @param posInput Current position (first selected character)
    * @param end End position (last selected character)
    */
   private void handleSelectionRange(int posInput, int end)
   {
      int pos = posInput * 2, endpos = end * 2;
      while (pos < endpos && pos < this._inputMask.length)
      {
         if (this._inputMask[pos] == '#' || this._inputMask[pos] == '?' ||
             this._inputMask[pos] == 'U' || this._inputMask[pos] == 'L' ||
             this._inputMask[pos] == 'M' || this._inputMask[pos] == '*') this._displayMask[pos / 2] = this._promptChar;
         else this._displayMask[pos / 2] = this._inputMask[pos];
         pos += 2;
      }
   }

   /**
    * Get previous possible enter position
    * @param currentPos current position which cannot contain a valid text character
    * @return Previous valid enter position
    */
   private int getPreviousPosition(int currentPos)
   {
      // Searches backward from the position before currentPos. If there is no input position
      // before it, currentPos is returned unchanged.
      int pos = (currentPos - 1) * 2;
      while (pos > -1 && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && 
                          this._inputMask[pos] != 'U' && this._inputMask[pos] != 'L' &&
                          this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos -= 2;
      if (pos > -1) return pos / 2;
      else return currentPos;
   }
   
   /**
    * Enter character at current position and takes into account the mask definition
    * @param key Character to enter
    * @param pos Current position
    * @return False if the character is rejected by the mask
    */
   private boolean enterChar(char key, int pos)
   {
      // Positions whose mask char is not an input code fall through the switch and return true
      // with no change. Callers first move pos onto an input position, so that case only comes up
      // when they pass a literal position.
      switch (this._inputMask[pos * 2]) {
         case '#': {
            if (Character.isDigit(key)) this._displayMask[pos] = key;
            else {
               // Warn user with a beep
               if (this._beepOnError && this.tk != null) this.tk.beep();
               return false;
            }
            break;
         }
         case '*': {
            this._displayMask[pos] = key;
            break;
         }
         case '?': {
            if (Character.isLetterOrDigit(key)) this._displayMask[pos] = key;
            else {
               // Warn user with a beep
               if (this._beepOnError && this.tk != null) this.tk.beep();
               return false;
            }
            break;
         }
         case 'U':
         {
            // 'U' and 'L' reject the wrong case instead of converting it, so "a" typed at a 'U'
            // position is refused.
            if (Character.isUpperCase(key)) this._displayMask[pos] = key;
            else {
               // Warn user with a beep
               if (this._beepOnError && this.tk != null) this.tk.beep();
               return false;
            }
            break;
         }
         case 'L': {
            if (Character.isLowerCase(key)) this._displayMask[pos] = key;
            else {
               // Warn user with a beep
               if (this._beepOnError && this.tk != null) this.tk.beep();
               return false;
            }
            break;
         }
         case 'M':
         {
            if (Character.isLetter(key)) {
               // Upper and lower case characters allowed
               this._displayMask[pos] = key;
            }
            else {
               // Warn user with a beep
               if (this._beepOnError && this.tk != null) this.tk.beep();
               return false;
            }
            break;
         }
      }
      return true;
   }

   /**
    * Enter _text at current position and takes into account the mask definition
    */
   private void enterText()
   {
      // Entering text starts at the first input position and places each accepted char on the next
      // free input slot.
      if (this._text.length == 0) return;

      int pos = 0 * 2;
      
      while (pos < _inputMask.length && (this._inputMask[pos] != '#' && _inputMask[pos] != '?' && 
                                         this._inputMask[pos] != 'U' && _inputMask[pos] != 'L' &&
                                         this._inputMask[pos] != 'M' && _inputMask[pos] != '*')) pos += 2;
      
      int posInput = pos / 2;
      for (int i = 0; i < _text.length && posInput < _displayMask.length; i++) {
         if (this.enterChar(this._text[i], posInput)) {
            // Correct key entered / skip mask text to user input area
            pos = (posInput + 1) * 2;
            while (pos < this._inputMask.length && (this._inputMask[pos] != '#' && this._inputMask[pos] != '?' && 
                                                    this._inputMask[pos] != 'U' && this._inputMask[pos] != 'L' &&
                                                    this._inputMask[pos] != 'M' && this._inputMask[pos] != '*')) pos += 2;
            posInput = pos / 2;
         }
      }
   }

   /**
    * Read serialized textfield and initialize ToolKit
    */
   private void readObject(ObjectInputStream s)
	throws IOException, ClassNotFoundException
   {
      // read the other contents
      s.defaultReadObject();

      // Toolkit for sound
      this.tk = this.getToolkit();
   }
}
