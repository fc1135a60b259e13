package cz.belvador.iplogin;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.yaml.snakeyaml.Yaml;

/** Each test starts the stand-in server with the plugin that plugin.yml names, and plays console lines on it. */
class IPLoginTest {
	/**
	 * A relative path, so it resolves against the working directory the tests run in, which is
	 * where the plugin's files are expected to land.
	 */
	private static final File DATA = new File("plugins/IPLogin");

	@BeforeEach
	void removeData() {
		// listFiles gives null when the directory does not exist yet (first run), hence the
		// empty-array fallback.
		File[] files = DATA.listFiles();
		for (File file : files == null ? new File[0] : files) {
			// Files go first because File.delete removes a directory only when it is empty.
			file.delete();
		}
		DATA.delete();
	}

	/** One start of the server: what it printed, colour codes and all. */
	private static String start(String... lines) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Joined with "\n", each argument becomes one console line, and end of input ends the run;
		// autoflush and UTF-8 keep the § codes intact in the captured bytes.
		new Server().run(new BufferedReader(new StringReader(String.join("\n", lines))), new PrintStream(out, true, "UTF-8"));
		return out.toString("UTF-8");
	}

	/** One start of the server: what it printed, without colour codes. */
	private static String play(String... lines) throws Exception {
		// Drops each § and the character after it, e.g. "§6[§aIPLogin§6]§r" becomes "[IPLogin]".
		return start(lines).replaceAll("\u00a7.", "");
	}

	/** The first start writes the messages, the second registers Steve from 127.0.0.1: his password. */
	private static String registerSteve() throws Exception {
		// A start with no lines only enables and disables the plugin, leaving messages.yml behind
		// for the next start.
		start();
		start("join Steve 127.0.0.1");
		return user("Steve.password");
	}

	private static String user(String path) {
		// Reloaded on every call, so it sees what the last run saved; gives null for a path that
		// is absent.
		return YamlConfiguration.loadConfiguration(new File(DATA, "userdata.yml")).getString(path);
	}

	@Test
	void firstStartWritesMessagesAndSecondRegistersListenerAndCommands() throws Exception {
		// On this first start the server's own join message is printed and getpassword is an
		// unknown command, so no handler or executor answered.
		assertEquals("Steve joined the game\n[Steve] Unknown command\n", start("join Steve 127.0.0.1", "cmd Steve getpassword"));
		Map<String, Object> messages = new Yaml().load(new String(Files.readAllBytes(new File(DATA, "messages.yml").toPath()), StandardCharsets.UTF_8));
		// Thirteen top-level keys; the prefix is kept with & codes, which only become § codes when
		// sent.
		assertEquals(13, messages.size());
		assertEquals("&6[&aIPLogin&6]&r", messages.get("prefix"));
		String out = play("join Steve 127.0.0.1", "cmd Steve getpassword");
		// %1$s fills both lines with the same stored password.
		assertEquals("""
				[Steve] [IPLogin] Welcome newbie! Your password for login is: %1$s
				[Steve] [IPLogin] Your password is: %1$s
				""".formatted(user("Steve.password")), out);
	}

	@Test
	void newPlayerIsToldThePasswordKeptBesideTheirIp() throws Exception {
		start();
		String out = start("join Steve 127.0.0.1");
		// Uses start, not play, so the exact colour codes of prefix and message are checked.
		assertEquals("[Steve] §6[§aIPLogin§6]§r §7Welcome newbie! Your password for login is: " + user("Steve.password") + "\n", out);
		assertEquals("127.0.0.1", user("Steve.ip"));
		// A freshly generated password has ten characters.
		assertEquals(10, user("Steve.password").length());
	}

	@Test
	void playerBackFromTheSameIpIsWelcomedAndFreed() throws Exception {
		registerSteve();
		// Joining from a different IP freezes Steve, and joining again from the registered IP logs
		// him in without typing the password.
		assertEquals("""
				[Steve] [IPLogin] You dont have same IP as When you registered, type your secret password into chat:
				[Steve] [IPLogin] You have succesfully loginned, WELCOME!
				place Steve: allowed
				""", play("join Steve 127.0.0.2", "join Steve 127.0.0.1", "place Steve"));
	}

	@Test
	void playerFromAnotherIpIsFrozenUntilTheyTypeTheirPassword() throws Exception {
		String password = registerSteve();
		// Alex is unknown and gets registered on the spot, while Steve, frozen after joining from
		// a new IP, runs through every action, hits in both directions against a mob and another
		// player, then a move, and then chats before and after the right password.
		String out = play("join Steve 127.0.0.2", "join Alex 127.0.0.3", "place Steve", "break Steve", "interact Steve", "drop Steve", "pickup Steve",
				"hit Steve Zombie", "hit Zombie Steve", "hit Alex Steve", "hit Steve Alex", "move Steve 5 70 5 90 30", "chat Steve hello", "chat Steve wrong",
				"chat Steve " + password, "place Steve", "move Steve 5 70 5 90 30", "chat Steve hello");
		// The move keeps Steve at his old position but takes the new yaw and pitch 90 and 30, and
		// while frozen both "hello" and "wrong" count as bad passwords. The correct password is
		// not echoed to chat.
		assertEquals("""
				[Steve] [IPLogin] You dont have same IP as When you registered, type your secret password into chat:
				[Alex] [IPLogin] Welcome newbie! Your password for login is: %s
				place Steve: cancelled
				break Steve: cancelled
				interact Steve: cancelled
				drop Steve: cancelled
				pickup Steve: cancelled
				hit Steve Zombie: cancelled
				hit Zombie Steve: cancelled
				hit Alex Steve: cancelled
				hit Steve Alex: cancelled
				Steve is at 0.0 0.0 0.0 90.0 30.0
				[Steve] [IPLogin] You have entered bad password!
				[Steve] [IPLogin] You have entered bad password!
				[Steve] [IPLogin] You have succesfully loginned, WELCOME!
				place Steve: allowed
				Steve is at 5.0 70.0 5.0 90.0 30.0
				<Steve> hello
				""".formatted(user("Alex.password")), out);
	}

	@Test
	void getPasswordFromTheRegisteredIpOnly() throws Exception {
		String password = registerSteve();
		assertEquals("""
				[Steve] [IPLogin] You have succesfully loginned, WELCOME!
				[Steve] [IPLogin] Your password is: %s
				[Steve] [IPLogin] You dont have same IP as When you registered, type your secret password into chat:
				[Steve] [IPLogin] First you need to use registration IP to show your password!
				""".formatted(password), play("join Steve 127.0.0.1", "cmd Steve getpassword", "join Steve 127.0.0.2", "cmd Steve getpassword"));
	}

	@Test
	void setPasswordTakesTheOldOneFromTheRegisteredIp() throws Exception {
		String password = registerSteve();
		// Two arguments are needed: "wrong new" fails on the old password, a lone password is a
		// format error. From the other IP even the correct current password is refused.
		String out = play("join Steve 127.0.0.1", "cmd Steve setpassword wrong new", "cmd Steve setpassword " + password,
				"cmd Steve setpassword " + password + " secret", "join Steve 127.0.0.2", "cmd Steve setpassword secret other");
		assertEquals("""
				[Steve] [IPLogin] You have succesfully loginned, WELCOME!
				[Steve] [IPLogin] You have entered bad password!
				[Steve] [IPLogin] You have entered bad format of command
				[Steve] [IPLogin] Success!
				[Steve] [IPLogin] You dont have same IP as When you registered, type your secret password into chat:
				[Steve] [IPLogin] First you need to use registration IP to show your password!
				""", out);
		// The stored value is the new password exactly as typed.
		assertEquals("secret", user("Steve.password"));
	}

	@Test
	void setIpTakesThePassword() throws Exception {
		String password = registerSteve();
		// A wrong password and a missing argument are both rejected; the right one stores the IP
		// of the current connection.
		String out = play("join Steve 127.0.0.2", "cmd Steve setip wrong", "cmd Steve setip", "cmd Steve setip " + password);
		assertEquals("""
				[Steve] [IPLogin] You dont have same IP as When you registered, type your secret password into chat:
				[Steve] [IPLogin] You have entered bad password!
				[Steve] [IPLogin] You have entered bad format of command
				[Steve] [IPLogin] You have successfully changed IP to: 127.0.0.2
				""", out);
		assertEquals("127.0.0.2", user("Steve.ip"));
	}

	@Test
	void commandsAreNotForTheConsoleNorForPlayersWithoutPermission() throws Exception {
		String password = registerSteve();
		// Console senders are refused before any password check, and a denied permission stops
		// each command even with the correct password.
		String out = play("cmd console getpassword", "cmd console setpassword " + password + " x", "cmd console setip " + password,
				"join Steve 127.0.0.2", "deny Steve iplogin.getpassword", "deny Steve iplogin.setpassword", "deny Steve iplogin.setip",
				"cmd Steve getpassword", "cmd Steve setpassword " + password + " x", "cmd Steve setip " + password);
		assertEquals("""
				[console] [IPLogin] This command is not for console!
				[console] [IPLogin] This command is not for console!
				[console] [IPLogin] This command is not for console!
				[Steve] [IPLogin] You dont have same IP as When you registered, type your secret password into chat:
				[Steve] [IPLogin] You dont have permissions to do that
				[Steve] [IPLogin] You dont have permissions to do that
				[Steve] [IPLogin] You dont have permissions to do that
				""", out);
		// The IP still being the registered one shows the denied setip did nothing.
		assertEquals("127.0.0.1", user("Steve.ip"));
	}
}
