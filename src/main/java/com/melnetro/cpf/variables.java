package com.melnetro.cpf;

/**
 * Shared state of the app: the autocomplete switch, the article style and zoom, and the stop words
 * that a word search drops.
 */
public class variables {
	public static boolean autocompletar = true;
	public static String autocompletarname = "autocompletar";
	public static String estilohtml;
	public static String nombreEstilo = "Normal";
	public static int zoom = 100;
	public static String[] palno = { "de", "la", "el", "los", "las", "y", "o", "a", "en", "del", "al",
			"que", "por", "con", "para", "un", "una", "se", "su", "lo" };

	/**
	 * Writes text as the law contents are stored: &amp;, &lt;, &gt; and &quot; as entities and every
	 * character above 127 as &#N;.
	 */
	public static String stringToHTMLString(String texto) {
		StringBuilder resultado = new StringBuilder();
		for (char c : texto.toCharArray()) {
			if (c == '&')
				resultado.append("&amp;");
			else if (c == '<')
				resultado.append("&lt;");
			else if (c == '>')
				resultado.append("&gt;");
			else if (c == '"')
				resultado.append("&quot;");
			else if (c > 127)
				resultado.append("&#").append((int) c).append(';');
			else
				resultado.append(c);
		}
		return resultado.toString();
	}
}
