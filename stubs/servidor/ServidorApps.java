/*
 * Stand-in for the maker's apps-info server, which can't be had. It answers GET <path>?app=<abr>&v=<version>
 * with the framing that main.procesarArchivo checks, built on every request from a data file with one app
 * a line: name, version, integer version code, URL and description, separated by tabs.
 * Run: java stubs/servidor/ServidorApps.java [port] [data file]   (defaults: 8765, stubs/apps.txt)
 */
package servidor;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class ServidorApps {

	public static void main(String[] args) throws IOException {
		int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		String archivo = args.length > 1 ? args[1] : "stubs/apps.txt";
		iniciar(puerto, archivo);
		System.out.println("Servidor de apps en el puerto " + puerto + " con " + archivo);
	}

	public static HttpServer iniciar(int puerto, final String archivo) throws IOException {
		HttpServer servidor = HttpServer.create(new InetSocketAddress("localhost", puerto), 0);
		servidor.createContext("/", intercambio -> {
			byte[] cuerpo = respuesta(intercambio.getRequestURI().getQuery(), archivo).getBytes(StandardCharsets.UTF_8);
			intercambio.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
			intercambio.sendResponseHeaders(200, cuerpo.length);
			try (OutputStream salida = intercambio.getResponseBody()) {
				salida.write(cuerpo);
			}
		});
		servidor.start();
		return servidor;
	}

	/** MD5(inner) + "¬" + inner, where inner = header + "«" + apps + "«" + MD5(header). */
	static String respuesta(String consulta, String archivo) throws IOException {
		List<String> apps = new ArrayList<String>();
		for (String linea : Files.readAllLines(Paths.get(archivo), StandardCharsets.UTF_8)) {
			String[] campos = linea.split("\t");
			if (campos.length == 5)
				apps.add(String.join("µ", campos));
		}
		String encabezado = "Aplicaciones para " + consulta;
		String interior = encabezado + "«" + String.join("»", apps) + "«" + md5(encabezado);
		return md5(interior) + "¬" + interior;
	}

	/** Lower-case hex of the MD5 of the UTF-8 bytes, as main.calcularMD5 computes it. */
	static String md5(String texto) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b & 0xFF));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
