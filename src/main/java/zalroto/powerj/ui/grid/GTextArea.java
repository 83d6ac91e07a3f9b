package zalroto.powerj.ui.grid;

import java.awt.TextArea;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

/**
 * The multiline cell editor; its typed keys go through GTextField.keyTyped.
 */
class GTextArea extends TextArea
{
GTextArea()
{
	// Routes typed keys through the same handling as the one-line editor.
	addKeyListener(new KeyAdapter() {
		public void keyTyped(KeyEvent e)
		{
			GTextField.keyTyped(GTextArea.this, e);
		}
	});
}

}
