/*
 * tests drive the generator's folder dialogs with a global AWT listener that answers each opened
 * window from a queue of folders, and cancels it once the queue is empty. Each test queues its
 * answers, runs the program on the event thread, then reads LineAdder.cfg from the answered output
 * folder and checks its text. The listener is added before each test and removed after it, so
 * queued answers and the dialog count belong to one test.
 */
import static org.junit.Assert.*;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayDeque;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundLengthMapGeneratorTest {
	@Rule public TemporaryFolder tmp = new TemporaryFolder();
	//folders the next folder dialogs choose, in order; once empty, a dialog is cancelled
	private final ArrayDeque<File> answers = new ArrayDeque<File>();
	private int dialogs = 0;
	private final AWTEventListener answerer = event -> {
		// only the open event answers a dialog, so other window events never consume a queued
		// folder
		if(event.getID() != WindowEvent.WINDOW_OPENED) return;
		dialogs++;
		// relies on the chooser being the dialog's first content component; any other window would
		// fail this cast
		JFileChooser chooser = (JFileChooser)((JDialog)event.getSource()).getContentPane().getComponent(0);
		File answer = answers.poll();
		if(answer == null) chooser.cancelSelection();
		else
		{
			chooser.setSelectedFile(answer);
			chooser.approveSelection();
		}
	};
	@Before
	public void answerDialogs() { Toolkit.getDefaultToolkit().addAWTEventListener(answerer, AWTEvent.WINDOW_EVENT_MASK); }
	@After
	public void stopAnswering() { Toolkit.getDefaultToolkit().removeAWTEventListener(answerer); }

	@Test
	public void writesLengthsOfReadableFlacFilesIntoChosenFolder() throws Exception
	{
		// both folders share the parent "voices", which is the folder given to the first dialog
		File english = tmp.newFolder("voices", "english");
		File vo = tmp.newFolder("voices", "vo");
		Files.copy(getClass().getResourceAsStream("/one.flac"), new File(english, "one.flac").toPath());
		Files.copy(getClass().getResourceAsStream("/two.flac"), new File(vo, "two.flac").toPath());
		Files.write(new File(english, "notes.txt").toPath(), "text".getBytes());
		Files.write(new File(vo, "broken.flac").toPath(), "not audio".getBytes());
		Files.write(new File(english.getParentFile(), "readme.txt").toPath(), "text".getBytes());
		File out = tmp.newFolder("out");
		answers.add(english.getParentFile());
		answers.add(out);
		run();
		String cfg = new String(Files.readAllBytes(new File(out, "LineAdder.cfg").toPath()), "UTF-8");
		assertTrue(cfg.startsWith("var voiceLineLengths = {\n"));
		assertTrue(cfg.endsWith("\n};"));
		// the last entry must have no trailing comma before the closing brace
		assertFalse(cfg.contains(",\n}"));
		assertFalse(cfg.contains("notes") || cfg.contains("broken"));
		// measured lengths are allowed to differ from the expected ones by up to 0.2
		assertEquals(1.0, length(cfg, "one.flac"), 0.2);
		assertEquals(2.0, length(cfg, "two.flac"), 0.2);
	}
	@Test
	public void folderWithoutReadableFlacGivesEmptyMap() throws Exception
	{
		answers.add(tmp.newFolder("voices", "english").getParentFile());
		answers.add(tmp.newFolder("out"));
		run();
		// even with no entries, a blank line sits between the braces
		assertEquals("var voiceLineLengths = {\n\n};", new String(Files.readAllBytes(new File(tmp.getRoot(), "out/LineAdder.cfg").toPath()), "UTF-8"));
	}
	@Test
	public void cancelInFirstDialogEndsWithoutAskingWhereToWrite() throws Exception
	{
		run();
		// the queue starts empty, so the first dialog is cancelled and no second one opens
		assertEquals(1, dialogs);
	}
	//runs the program on the event thread: a dialog shown from there is answered only once it waits for the answer
	private static void run() throws Exception
	{
		SwingUtilities.invokeAndWait(() -> {
			try { SoundLengthMapGenerator.main(new String[0]); }
			catch(Exception e) { throw new RuntimeException(e); }
		});
	}
	private static double length(String cfg, String name)
	{
		// Pattern.quote keeps the dot in the name literal; the group takes everything up to a
		// comma or newline, so `"one.flac" : 1.02,` yields 1.02
		Matcher m = Pattern.compile("\"" + Pattern.quote(name) + "\" : ([^,\n]+)").matcher(cfg);
		assertTrue(name, m.find());
		return Double.parseDouble(m.group(1));
	}
}
