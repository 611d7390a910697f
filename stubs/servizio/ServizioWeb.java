/*
 * Stand-in for the app's web service, which cannot be had here: a small HTTP server on
 * 127.0.0.1:80 (stubs/hosts points the service's host names at it). It answers
 * /ric/ws_new.php from the data files beside it, by what each request asks (filter, search,
 * count, page, the one item by id), and /globali/ with a plain PNG picture whose colour comes
 * from what is asked, so that pictures differ. Tests may stop it, as when the device is offline,
 * or have it answer one request type with an empty body, as a failing server does.
 */
package servizio;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServizioWeb {

	private static final File DATI = new File("stubs/servizio");
	private static HttpServer server = null;
	private static final Map<String, List<JSONObject>> letti = new HashMap<String, List<JSONObject>>();
	/** The request type t that gets an empty body, as from a failing server; tests set it, null otherwise. */
	public static volatile String vuoto = null;

	/** Starts the server; in a JVM where it already runs, the port is taken and that one serves. */
	public static synchronized void avvia() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 80), 0);
		} catch (BindException e) {
			return;
		}
		server.createContext("/ric/ws_new.php", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String json;
				try {
					Map<String, String> q = parametri(ex.getRequestURI().getRawQuery());
					json = String.valueOf(q.get("t")).equals(vuoto) ? "" : rispondi(q).toString();
				} catch (Exception e) {
					json = "{\"status\":1,\"error\":\"richiesta non valida\"}";
				}
				invia(ex, "application/json", ascii(json).getBytes(StandardCharsets.US_ASCII));
			}
		});
		server.createContext("/globali/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				invia(ex, "image/png", immagine(ex.getRequestURI().getPath(), parametri(ex.getRequestURI().getRawQuery())));
			}
		});
		server.setExecutor(Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "servizio-web");
			t.setDaemon(true);
			return t;
		}));
		server.start();
	}

	/** Stops the server, as when the device is offline; avvia() starts it again. */
	public static synchronized void ferma() {
		if (server != null)
			server.stop(0);
		server = null;
	}

	private static void invia(HttpExchange ex, String tipo, byte[] corpo) throws IOException {
		ex.getResponseHeaders().set("Content-Type", tipo);
		ex.sendResponseHeaders(200, corpo.length);
		OutputStream os = ex.getResponseBody();
		os.write(corpo);
		os.close();
	}

	static Map<String, String> parametri(String query) throws IOException {
		Map<String, String> p = new HashMap<String, String>();
		if (query != null)
			for (String coppia : query.split("&")) {
				int i = coppia.indexOf('=');
				if (i > 0)
					p.put(coppia.substring(0, i), URLDecoder.decode(coppia.substring(i + 1), "UTF-8"));
			}
		return p;
	}

	/** Non-ASCII characters as \\uXXXX, so that any client charset reads the same text. */
	private static String ascii(String s) {
		StringBuilder b = new StringBuilder();
		for (char c : s.toCharArray())
			b.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
		return b.toString();
	}

	/** Each data file is read once; the replies copy from it and never change it. */
	private static synchronized List<JSONObject> lista(String nome) throws Exception {
		if (!letti.containsKey(nome)) {
			JSONArray a = new JSONArray(new String(Files.readAllBytes(new File(DATI, nome).toPath()), StandardCharsets.UTF_8));
			List<JSONObject> l = new ArrayList<JSONObject>();
			for (int i = 0; i < a.length(); i++)
				l.add(a.getJSONObject(i));
			letti.put(nome, l);
		}
		return new ArrayList<JSONObject>(letti.get(nome));
	}

	private static JSONObject cerca(String nome, String id) throws Exception {
		for (JSONObject o : lista(nome))
			if (o.getString("id").equals(id))
				return o;
		return null;
	}

	private static JSONObject errore(String messaggio) throws Exception {
		return new JSONObject().put("status", 1).put("error", messaggio);
	}

	private static JSONObject risultato(Object result) throws Exception {
		return new JSONObject().put("status", 0).put("result", result);
	}

	private static JSONObject scegli(JSONObject o, String... chiavi) throws Exception {
		JSONObject r = new JSONObject();
		for (String k : chiavi)
			r.put(k, o.opt(k));
		return r;
	}

	static JSONObject rispondi(Map<String, String> q) throws Exception {
		String t = String.valueOf(q.get("t"));
		switch (t) {
		case "1":
			return risultato(new JSONArray(lista("portate.json")));
		case "2":
		case "12":
		case "13":
		case "14":
		case "15":
		case "16":
			return ricette(t, q);
		case "3":
			return regioni();
		case "4":
			JSONArray ingredienti = new JSONArray();
			for (JSONObject o : lista("ingredienti.json"))
				ingredienti.put(scegli(o, "id", "nome"));
			return risultato(ingredienti);
		case "5":
			return prodotti(q.get("regione"));
		case "6":
			return prodotto(q.get("id_prodotto_do"));
		case "8":
			return ricetta(q.get("id_ricetta"));
		case "10":
			JSONObject struttura = cerca("strutture.json", q.get("id_struttura"));
			return struttura == null ? errore("struttura non trovata") : risultato(new JSONArray().put(struttura));
		case "11":
			return territorio(q.get("id_territorio"));
		case "17":
			return risultato(new JSONArray(lista("video.json")));
		default:
			return errore("richiesta sconosciuta: t=" + t);
		}
	}

	/** The recipes of a course, a region, a text, some ingredients, products or ids, one page of them. */
	private static JSONObject ricette(String t, Map<String, String> q) throws Exception {
		List<String> cercati = Arrays.asList(String.valueOf(q.get("search")).split(","));
		Map<String, String> prodottoDi = new HashMap<String, String>();
		for (JSONObject i : lista("ingredienti.json"))
			prodottoDi.put(i.getString("id"), i.optString("id_prodottodo"));

		List<JSONObject> trovate = new ArrayList<JSONObject>();
		final Map<JSONObject, Integer> occorrenze = new HashMap<JSONObject, Integer>();
		for (JSONObject r : lista("ricette.json")) {
			int usati = 0;
			JSONArray ingredienti = r.getJSONArray("ingredienti");
			for (int i = 0; i < ingredienti.length(); i++) {
				String id = ingredienti.getJSONObject(i).getString("id");
				if (t.equals("14") ? cercati.contains(id) : cercati.contains(prodottoDi.get(id)))
					usati++;
			}
			boolean presa;
			if (t.equals("2"))
				presa = r.getString("id_portata").equals(q.get("id_portata"));
			else if (t.equals("12"))
				presa = r.getString("id_regione").equals(q.get("id_regione"));
			else if (t.equals("13"))
				presa = r.getString("nome").toLowerCase().contains(String.valueOf(q.get("search")).toLowerCase());
			else if (t.equals("16"))
				presa = cercati.contains(r.getString("id"));
			else
				presa = usati > 0;
			if (presa) {
				trovate.add(r);
				occorrenze.put(r, usati);
			}
		}
		// chi usa piu' ingredienti scelti viene prima
		if (t.equals("14"))
			Collections.sort(trovate, new Comparator<JSONObject>() {
				public int compare(JSONObject a, JSONObject b) {
					return occorrenze.get(b) - occorrenze.get(a);
				}
			});

		int start = q.containsKey("start") ? Integer.parseInt(q.get("start")) : 0;
		int duration = q.containsKey("duration") ? Integer.parseInt(q.get("duration")) : trovate.size();
		JSONArray pagina = new JSONArray();
		for (int i = Math.max(start, 0); i < Math.min(start + duration, trovate.size()); i++) {
			JSONObject r = scegli(trovate.get(i), "id", "nome", "persone", "difficolta", "tempo", "id_portata");
			if ("1".equals(q.get("count")))
				r.put("occorrenze", String.valueOf(occorrenze.get(trovate.get(i))));
			pagina.put(r);
		}
		return risultato(pagina);
	}

	private static JSONObject ricetta(String id) throws Exception {
		JSONObject r = cerca("ricette.json", id);
		if (r == null)
			return errore("ricetta non trovata");
		JSONObject ricetta = scegli(r, "id", "nome", "persone", "difficolta", "tempo", "procedimento");
		JSONArray strutture = new JSONArray();
		JSONArray ids = r.getJSONArray("strutture");
		for (int i = 0; i < ids.length(); i++)
			strutture.put(scegli(cerca("strutture.json", ids.getString(i)), "id", "nome", "indirizzo", "lat", "lon", "citta", "paese"));
		JSONArray ingredienti = new JSONArray();
		JSONArray righe = r.getJSONArray("ingredienti");
		for (int i = 0; i < righe.length(); i++) {
			JSONObject riga = righe.getJSONObject(i);
			JSONObject ingrediente = cerca("ingredienti.json", riga.getString("id"));
			JSONObject uscita = scegli(riga, "id_unita", "quantita", "nota").put("nome", ingrediente.getString("nome"));
			if (ingrediente.has("id_prodottodo")) {
				JSONObject prodotto = cerca("prodotti.json", ingrediente.getString("id_prodottodo"));
				uscita.put("DO", 1).put("id_prodottodo", prodotto.getString("id")).put("nome_prodottodo", prodotto.getString("nome"));
			} else
				uscita.put("DO", 0);
			ingredienti.put(uscita);
		}
		return risultato(new JSONArray().put(ricetta.put("strutture", strutture).put("ingredienti", ingredienti)));
	}

	private static JSONObject regioni() throws Exception {
		JSONArray regioni = new JSONArray();
		for (JSONObject r : lista("regioni.json")) {
			JSONObject regione = scegli(r, "id", "nome", "stemma", "lat_as", "lon_as", "lat_bd", "lon_bd");
			JSONArray province = new JSONArray();
			JSONArray tutte = r.getJSONArray("province");
			for (int i = 0; i < tutte.length(); i++)
				province.put(scegli(tutte.getJSONObject(i), "id", "nome", "lat", "lon"));
			regioni.put(regione.put("province", province));
		}
		return risultato(regioni).put("url_stemmi", "http://admin.ricette.example/globali/stemmi/");
	}

	/** Province id -> [province, its region's id]. */
	private static Map<String, JSONObject[]> province() throws Exception {
		Map<String, JSONObject[]> m = new HashMap<String, JSONObject[]>();
		for (JSONObject r : lista("regioni.json")) {
			JSONArray province = r.getJSONArray("province");
			for (int i = 0; i < province.length(); i++)
				m.put(province.getJSONObject(i).getString("id"), new JSONObject[] { province.getJSONObject(i), r });
		}
		return m;
	}

	private static JSONObject prodotti(String regione) throws Exception {
		Map<String, JSONObject[]> province = province();
		List<JSONObject> prodotti = lista("prodotti.json");
		Collections.sort(prodotti, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return a.optString("nome").compareToIgnoreCase(b.optString("nome"));
			}
		});
		JSONArray uscita = new JSONArray();
		for (JSONObject p : prodotti) {
			boolean nellaRegione = regione == null;
			JSONArray sue = p.getJSONArray("province");
			for (int i = 0; i < sue.length(); i++)
				nellaRegione |= province.get(sue.getString(i))[1].getString("id").equals(regione);
			if (!nellaRegione)
				continue;
			Map<String, String> q = new HashMap<String, String>();
			q.put("search", p.getString("id"));
			int ricette = ricette("15", q).getJSONArray("result").length();
			uscita.put(scegli(p, "id", "nome").put("ricette", String.valueOf(ricette)));
		}
		return risultato(uscita);
	}

	private static JSONObject prodotto(String id) throws Exception {
		JSONObject p = cerca("prodotti.json", id);
		if (p == null)
			return errore("prodotto non trovato");
		Map<String, JSONObject[]> province = province();
		JSONObject prodotto = scegli(p, "id", "nome", "id_denominazione", "nome_denominazione", "zona_produzione",
				"come_distingui", "consorzio", "registrazione", "caratteristiche");
		JSONArray sue = new JSONArray();
		for (int i = 0; i < p.getJSONArray("province").length(); i++) {
			JSONObject provincia = province.get(p.getJSONArray("province").getString(i))[0];
			sue.put(scegli(provincia, "id", "nome", "lat").put("long", provincia.getString("lon")));
		}
		return risultato(new JSONArray().put(prodotto.put("province", sue)));
	}

	private static JSONObject territorio(String id) throws Exception {
		JSONObject[] provincia = province().get(id);
		if (provincia == null)
			return errore("territorio non trovato");
		return risultato(new JSONArray().put(provincia[0].getJSONObject("territorio")))
				.put("id", provincia[0].getString("id")).put("nome", provincia[0].getString("nome"));
	}

	/** A PNG of the size asked (mw, mh; -1 or none: 160x120), one colour computed from what is asked. */
	static byte[] immagine(String percorso, Map<String, String> q) throws IOException {
		int w = Integer.parseInt(q.containsKey("mw") ? q.get("mw") : "-1");
		int h = Integer.parseInt(q.containsKey("mh") ? q.get("mh") : "-1");
		if (w <= 0 || h <= 0) {
			w = 160;
			h = 120;
		}
		String chiave = percorso + q.get("mapid") + "/" + q.get("id") + "/" + q.get("gall") + "/" + q.get("type");
		int colore = java.awt.Color.HSBtoRGB((chiave.hashCode() & 0xffff) / 65536f, 0.55f, 0.8f);
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < h; y++)
			for (int x = 0; x < w; x++)
				img.setRGB(x, y, colore);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
