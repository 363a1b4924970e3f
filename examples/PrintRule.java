/*
 * Fetches the rule's JSON text and prints it to standard output as UTF-8.
 */
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;

import cn.com.xy.sms.sdk.Iservice.ParseEmail05008008;

/** Does a caller's part: fetches rule 05008008 and prints it as UTF-8, whatever the shell's locale. */
public class PrintRule {
	public static void main(String[] args) throws Exception {
		// Wraps the raw stdout descriptor with an explicit UTF-8 encoding so the text is not
		// encoded in the platform default charset.
		PrintStream out = new PrintStream(new FileOutputStream(FileDescriptor.out), true, "UTF-8");
		out.println(ParseEmail05008008.getRecerJson());
	}
}
