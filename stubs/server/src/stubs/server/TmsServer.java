/*
 * Stand-in for the TMS web service (the travel agency's backend, which can't be had here) and for the
 * two Google web services the app calls (Directions, and the text search the Places stand-in asks).
 * Written from the app's callers alone (WebServiceHelper, the tasks, the managers, the screens).
 * Its state is loaded at start from stubs/server/data.json and changed by the calls while it runs;
 * every answer is computed from that state and the request. Listens on 127.0.0.1 only.
 */
package stubs.server;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TmsServer {

    private static final String DATA_FILE = "stubs/server/data.json";
    private static final String API = "/api/mobile/";
    /** Speeds of the directions stand-in, in metres per second: driving 60 km/h, walking 5 km/h. */
    private static final double DRIVING = 60 / 3.6, WALKING = 5 / 3.6;
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss");

    private final ObjectMapper mapper = new ObjectMapper();
    private final ObjectNode state;
    private final HttpServer http;
    private int lastTransacao = 1000;

    private TmsServer(int port) throws IOException {
        state = (ObjectNode) mapper.readTree(new File(DATA_FILE));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static TmsServer start(int port) {
        try {
            return new TmsServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    /** The live state (users, trips, approvals, expenses, devices ...), as changed by the calls. */
    public ObjectNode state() {
        return state;
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        TmsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("TMS stand-in at " + server.url() + server.state.path("agencia").asText() + API);
    }

    /** An answer: HTTP status and body (JSON text, or HTML when html is set). */
    private static class Reply {
        final int code;
        final String body;
        boolean html;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }
    }

    private Reply json(int code, Object node) {
        try {
            return new Reply(code, mapper.writeValueAsString(node));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private Reply message(int code, String message) {
        return json(code, mapper.createObjectNode().put("Message", message));
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            reply = route(ex);
        } catch (Exception e) {
            reply = message(500, String.valueOf(e));
        }
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", (reply.html ? "text/html" : "application/json") + "; charset=utf-8");
        ex.sendResponseHeaders(reply.code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Reply route(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> query = query(ex.getRequestURI().getRawQuery());
        // Neither Google path checks the key parameter, while Google answers REQUEST_DENIED when
        // there is no valid key.
        if (path.equals("/maps/api/directions/json"))
            return directions(query);
        // An empty or missing query matches every place, because each name contains the empty word
        // that splitting "" gives; Google's text search answers INVALID_REQUEST instead.
        if (path.equals("/maps/api/place/textsearch/json"))
            return textSearch(query.getOrDefault("query", ""));
        String prefix = "/" + state.path("agencia").asText() + "/";
        if (!path.startsWith(prefix))
            return message(404, "Unknown agency");
        if (!path.startsWith(prefix + API.substring(1)))
            return page(path.substring(prefix.length()), query);
        String endpoint = path.substring(prefix.length() + API.length() - 1);
        JsonNode body = ex.getRequestMethod().equals("POST") ? mapper.readTree(ex.getRequestBody()) : null;
        body = body == null || !body.isObject() ? mapper.createObjectNode() : body;
        if (endpoint.equals("autenticar"))
            return authenticate(body, ex);
        ObjectNode user = user(ex.getRequestHeaders().getFirst("login"), ex.getRequestHeaders().getFirst("senha"),
                ex.getRequestHeaders().getFirst("urlCliente"));
        if (user == null)
            return message(401, "Usuário ou token inválido");
        return api(endpoint, body, query, user, ex);
    }

    // ------------------------------------------------------------------ TMS web service

    private Reply api(String endpoint, JsonNode body, Map<String, String> query, ObjectNode user, HttpExchange ex) {
        String login = user.path("login").asText();
        ObjectNode client = client(user.path("cliente").asText());
        String[] parts = endpoint.split("/");
        switch (parts[0]) {
            case "validaAcesso":
                return json(200, client.path("UrlArgoWeb").asText());
            case "permissoes":
                return json(200, mapper.createObjectNode().put("UsuarioAprovador", user.path("aprovador").asBoolean())
                        .put("PossuiExpense", user.path("possuiExpense").asBoolean()).put("Dominio", domain(ex)));
            case "usuarios":
                return json(200, user.path("perfil"));
            case "politicaCliente":
                if (parts.length < 3 || !parts[2].equals(client.path("ClienteId").asText()))
                    return message(404, "Cliente não encontrado");
                return json(200, client.path("politicas"));
            case "tiposdespesas":
                return json(200, parts.length > 2 && client.path("categoriasPorSolic").has(parts[2])
                        ? client.path("categoriasPorSolic").path(parts[2]) : client.path("categorias"));
            case "moedas":
                return json(200, state.path("moedas"));
            case "dispositivos":
                ObjectNode device = ((ObjectNode) body.deepCopy()).put("login", login);
                ((ArrayNode) state.path("dispositivos")).add(device);
                return json(200, device);
            case "alterarDispositivoId":
                ObjectNode changed = device(login, body.path("IdDispositivoOld").asText());
                if (changed == null)
                    return message(404, "Dispositivo não encontrado");
                return json(200, changed.put("idDispositivo", body.path("IdDispositivo").asText()));
            case "finalizaDispositivoMobile":
                ObjectNode ended = device(login, body.path("idDispositivo").asText());
                if (ended == null)
                    return message(404, "Dispositivo não encontrado");
                return json(200, ended.put("ativo", false));
            case "solicitacoes":
                return parts.length > 2 && parts[1].equals("recuperar") ? trip(parts[2], login) : trips(query);
            case "previsaoTempo":
                return weather(parts.length > 2 ? parts[1] : "", parts.length > 2 ? parts[2] : "");
            case "urlwebcheckin":
                JsonNode checkin = state.path("urlWebCheckin").path(parts.length > 1 ? parts[1].toUpperCase() : "");
                return checkin.isMissingNode() ? message(404, "Companhia sem web check-in") : json(200, checkin.asText());
            case "aprovacoes":
                return approvals(parts, body, login);
            case "despesasNovo":
                return saveExpense(body, login, null);
            case "despesas":
                if (parts.length > 1 && parts[1].equals("alterarNovo"))
                    return saveExpense(body, login, body.path("transacaoMobileId").asText(null));
                if (parts.length > 1 && parts[1].equals("porUsuario"))
                    return json(200, expenses(login));
                break;
        }
        return message(404, "Endpoint desconhecido: " + endpoint);
    }

    private Reply authenticate(JsonNode body, HttpExchange ex) {
        ObjectNode user = user(body.path("login").asText(null), body.path("senha").asText(null), body.path("urlCliente").asText(null));
        if (user == null)
            return message(401, "Usuário ou token inválido");
        ObjectNode client = client(user.path("cliente").asText());
        return json(200, mapper.createObjectNode().put("Status", "OK").put("ClienteId", client.path("ClienteId").asText())
                .put("EmpresaId", client.path("EmpresaId").asText()).put("Dominio", domain(ex)));
    }

    /** The server's own address as the caller reached it: the WebViews build their pages on it. */
    private String domain(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return host == null ? url() : "http://" + host + "/";
    }

    /** The user whose login, "token:" + token and client match, or null. */
    private ObjectNode user(String login, String senha, String urlCliente) {
        for (JsonNode u : state.path("usuarios"))
            if (u.path("login").asText().equals(login) && ("token:" + u.path("token").asText()).equals(senha)
                    && u.path("cliente").asText().equals(urlCliente))
                return (ObjectNode) u;
        return null;
    }

    private ObjectNode client(String urlCliente) {
        for (JsonNode c : state.path("clientes"))
            if (c.path("urlCliente").asText().equals(urlCliente))
                return (ObjectNode) c;
        return mapper.createObjectNode();
    }

    /** This user's active device with that id, or null. */
    private ObjectNode device(String login, String id) {
        for (JsonNode d : state.path("dispositivos"))
            if (d.path("login").asText().equals(login) && d.path("idDispositivo").asText().equals(id) && d.path("ativo").asBoolean(true))
                return (ObjectNode) d;
        return null;
    }

    // ------------------------------------------------------------------ trips and approvals

    /** The list item of a trip or an approval: counts and destination from its detail, then its own fields. */
    private ObjectNode listItem(JsonNode record, ObjectNode detail) {
        ObjectNode item = mapper.createObjectNode();
        item.put("NroSolic", detail.path("NroSolic").asLong()).put("SolicitacaoId", detail.path("SolicitacaoId").asText())
                .put("Viajante", detail.path("Viajante").path("NomeCompleto").asText())
                .put("EmpresaId", client(user(record.path("viajante").asText())).path("EmpresaId").asText())
                .put("ViajanteId", user(record.path("viajante").asText()).path("perfil").path("UserId").asText())
                .put("QtdAereo", detail.path("SolAereaSolicitado").size()).put("QtdHospedagem", detail.path("SolHospedagemSolicitado").size())
                .put("QtdLocacao", detail.path("SolLocacaoSolicitado").size()).put("QtdRodoviario", detail.path("SolRodoviarioSolicitado").size())
                .put("QtdServico", detail.path("SolServicoSolicitado").size()).put("QtdAdiantamento", detail.path("SolAdiantamento").size())
                .put("QtdReembolso", detail.path("SolReembolso").size());
        List<String> legs = new ArrayList<>();
        String city = "";
        for (JsonNode quoted : detail.path("SolAereaCotado"))
            for (JsonNode leg : quoted.path("AereaCotadoTrecho")) {
                legs.add(leg.path("Origem").asText() + "-" + leg.path("Destino").asText());
                city = city.isEmpty() ? leg.path("DestinoCidade").asText() : city;
            }
        for (JsonNode hotel : detail.path("SolHospedagemSolicitado"))
            city = city.isEmpty() ? hotel.path("Cidade").asText() : city;
        item.put("Trechos", String.join(", ", legs)).put("CidadeDestino", city);
        record.fields().forEachRemaining(f -> {
            if (f.getValue().isValueNode() && Character.isUpperCase(f.getKey().charAt(0)))
                item.set(f.getKey(), f.getValue());
        });
        return item;
    }

    private ObjectNode user(String login) {
        for (JsonNode u : state.path("usuarios"))
            if (u.path("login").asText().equals(login))
                return (ObjectNode) u;
        return mapper.createObjectNode();
    }

    private ObjectNode client(ObjectNode user) {
        return client(user.path("cliente").asText());
    }

    /** solicitacoes/listar: the traveller's trips of that status changed (tipoData) within the date range. */
    private Reply trips(Map<String, String> query) {
        String dateField = "dtAlteracao".equals(query.get("tipoData")) ? "DataAlteracao" : "DataInicial";
        LocalDateTime from = date(query.get("dataInicial")), to = date(query.get("dataFinal"));
        if (to != null && query.get("dataFinal").trim().length() == 10)
            to = to.plusDays(1).minusNanos(1); // a day without time: up to its end
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode trip : state.path("solicitacoes")) {
            LocalDateTime when = date(trip.path(dateField).asText());
            if (trip.path("viajante").asText().equals(query.get("viajante"))
                    && (query.get("statusViagem") == null || trip.path("StatusViagem").asText().equals(query.get("statusViagem")))
                    && (from == null || when != null && !when.isBefore(from)) && (to == null || when != null && !when.isAfter(to)))
                list.add(listItem(trip, tripDetail(trip)));
        }
        return json(200, list);
    }

    /** solicitacoes/recuperar/{id}: the detail, its reimbursements joined with the expenses synced to that trip. */
    private Reply trip(String id, String login) {
        for (JsonNode trip : state.path("solicitacoes"))
            if (trip.path("detalhe").path("SolicitacaoId").asText().equals(id) && trip.path("viajante").asText().equals(login))
                return json(200, tripDetail(trip));
        return message(404, "Solicitação não encontrada");
    }

    private ObjectNode tripDetail(JsonNode trip) {
        ObjectNode detail = trip.path("detalhe").deepCopy();
        ArrayNode refunds = detail.withArray("SolReembolso");
        for (JsonNode e : state.path("despesas"))
            if (e.path("login").asText().equals(trip.path("viajante").asText()) && e.path("nroSolic").asLong() == detail.path("NroSolic").asLong())
                refunds.addObject().put("TransacaoMobileId", e.path("TransacaoMobileId").asText()).put("Moeda", e.path("Moeda").asText())
                        .put("Reembolsado", e.path("Reembolsado").asBoolean()).put("Valor", e.path("Valor").asDouble())
                        .put("Quantidade", e.path("Quantidade").asInt(1)).put("ContaContabil", "")
                        .put("Despesa", category(trip.path("viajante").asText(), e.path("DespesaId").asText()))
                        .put("DataDespesaIni", e.path("DataDespesa").asText());
        return detail;
    }

    /** The name of a category of the user's client (also those of its trips), else its id. */
    private String category(String login, String id) {
        ObjectNode client = client(user(login));
        List<JsonNode> all = new ArrayList<>();
        client.path("categorias").forEach(all::add);
        client.path("categoriasPorSolic").forEach(list -> list.forEach(all::add));
        for (JsonNode c : all)
            if (c.path("DespesaId").asText().equals(id))
                return c.path("Nome").asText();
        return id;
    }

    private Reply approvals(String[] parts, JsonNode body, String login) {
        String action = parts.length > 1 ? parts[1] : "";
        if (action.equals("listar")) {
            boolean pendingOnly = parts.length < 3 || Boolean.parseBoolean(parts[2]);
            ArrayNode list = mapper.createArrayNode();
            for (JsonNode a : state.path("aprovacoes"))
                if (a.path("aprovador").asText().equals(login) && (!pendingOnly || a.path("situacao").asText().equals("PENDENTE")))
                    list.add(listItem(a, (ObjectNode) a.path("detalhe")));
            return json(200, list);
        }
        String id = action.equals("recuperar") ? (parts.length > 2 ? parts[2] : "") : body.path("SolicitacaoId").asText();
        ObjectNode approval = null;
        for (JsonNode a : state.path("aprovacoes"))
            if (a.path("aprovador").asText().equals(login) && a.path("detalhe").path("SolicitacaoId").asText().equals(id))
                approval = (ObjectNode) a;
        if (approval == null)
            return message(404, "Solicitação não encontrada");
        if (action.equals("recuperar"))
            return json(200, approval.path("detalhe"));
        if (!approval.path("situacao").asText().equals("PENDENTE"))
            return message(400, "Solicitação já avaliada");
        if (action.equals("aprovar")) {
            if (body.hasNonNull("AprovadorId")) {
                boolean known = false;
                for (JsonNode next : approval.path("detalhe").path("ProximosAprovadores"))
                    known |= next.path("AprovadorId").asText().equals(body.path("AprovadorId").asText())
                            && next.path("AprovacaoId").asText().equals(body.path("AprovacaoId").asText());
                if (!known)
                    return message(400, "Próximo aprovador inválido");
                approval.put("proximoAprovador", body.path("AprovadorId").asText());
            }
            approval.put("situacao", "APROVADA");
        } else if (action.equals("reprovar")) {
            if (body.path("Motivo").asText().trim().isEmpty())
                return message(400, "Informe o motivo da reprovação");
            approval.put("situacao", "REPROVADA").put("motivo", body.path("Motivo").asText());
        } else {
            return message(404, "Endpoint desconhecido: aprovacoes/" + action);
        }
        return json(200, mapper.createObjectNode().put("SolicitacaoId", id).put("Situacao", approval.path("situacao").asText()));
    }

    // ------------------------------------------------------------------ expenses

    /** despesasNovo (id null) stores a new expense; despesas/alterarNovo updates this user's expense of that id. */
    private Reply saveExpense(JsonNode body, String login, String id) {
        if (!body.hasNonNull("DespesaId") || !body.hasNonNull("Valor") || date(body.path("DataDespesa").asText(null)) == null)
            return message(400, "Despesa, valor e data são obrigatórios");
        ObjectNode expense = null;
        if (id == null) {
            expense = ((ArrayNode) state.path("despesas")).addObject().put("TransacaoMobileId", "trx-" + (++lastTransacao)).put("login", login);
        } else {
            for (JsonNode e : state.path("despesas"))
                if (e.path("login").asText().equals(login) && e.path("TransacaoMobileId").asText().equals(id))
                    expense = (ObjectNode) e;
            if (expense == null)
                return message(404, "Despesa não encontrada");
        }
        ObjectNode stored = expense;
        body.fields().forEachRemaining(f -> {
            if (!f.getKey().equals("transacaoMobileId"))
                stored.set(f.getKey(), f.getValue());
        });
        ObjectNode answer = mapper.createObjectNode().put("TransacaoMobileId", stored.path("TransacaoMobileId").asText());
        if (body.has("Metadados")) {
            // The receipt passes the fiscal-document check (2) with an image, issuer and document type; else refused (1).
            JsonNode meta = body.path("Metadados");
            int status = body.hasNonNull("Imagem") && !meta.path("Emissor").asText().isEmpty() && !meta.path("TipoDocumento").asText().isEmpty() ? 2 : 1;
            stored.put("StatusGiadig", status);
            answer.put("StatusGiadigId", status);
        }
        return json(200, answer);
    }

    /** despesas/porUsuario: all of this user's synced expenses. */
    private ArrayNode expenses(String login) {
        ArrayNode list = mapper.createArrayNode();
        for (JsonNode e : state.path("despesas"))
            if (e.path("login").asText().equals(login)) {
                ObjectNode item = list.addObject().put("TransacaoMobileId", e.path("TransacaoMobileId").asText())
                        .put("StatusGiadig", e.path("StatusGiadig").asInt(0))
                        .put("ValorTotal", e.path("Valor").asDouble() * e.path("Quantidade").asDouble(1))
                        .put("DataDespesa", e.path("DataDespesa").asText()).put("Reembolsado", e.path("Reembolsado").asBoolean())
                        .put("Moeda", e.path("Moeda").asText()).put("Descritivo", e.path("Descricao").asText())
                        .put("DespesaId", e.path("DespesaId").asText());
                if (e.has("nroSolic"))
                    item.put("NroSolic", e.path("nroSolic").asLong());
            }
        return list;
    }

    // ------------------------------------------------------------------ weather

    private Reply weather(String city, String country) {
        for (JsonNode w : state.path("previsaoTempo"))
            if (plain(w.path("NomeCidade").asText()).equals(plain(city)) && plain(w.path("Pais").asText()).equals(plain(country))) {
                ObjectNode answer = mapper.createObjectNode().put("NomeCidade", w.path("NomeCidade").asText())
                        .put("SiglaPais", w.path("SiglaPais").asText()).put("DataAtualizacao", LocalDateTime.now().withNano(0).format(ISO));
                ArrayNode days = answer.putArray("Previsao");
                for (JsonNode day : w.path("Previsao"))
                    days.add(((ObjectNode) day.deepCopy()).put("Dia", LocalDate.now().plusDays(days.size()).toString()));
                return json(200, answer);
            }
        return message(404, "Cidade não encontrada");
    }

    // ------------------------------------------------------------------ Google stand-ins

    /** Places of data.json whose name or address holds every word of the text (case and accents ignored). */
    private ArrayNode places(String text) {
        ArrayNode found = mapper.createArrayNode();
        for (JsonNode p : state.path("lugares")) {
            boolean all = true;
            for (String word : plain(text).split("[\\s,]+"))
                all &= plain(p.path("name").asText() + " | " + p.path("address").asText()).contains(word);
            if (all)
                found.add(p);
        }
        return found;
    }

    /** Text search: the places found, in Google's answer form. */
    private Reply textSearch(String text) {
        ObjectNode answer = mapper.createObjectNode();
        ArrayNode results = answer.putArray("results");
        // All matches come in one answer, in data.json's order, with no next_page_token, while
        // Google ranks its results and sends at most twenty per page.
        for (JsonNode p : places(text))
            results.addObject().put("place_id", p.path("id").asText()).put("name", p.path("name").asText())
                    .put("formatted_address", p.path("address").asText())
                    .putObject("geometry").putObject("location").put("lat", p.path("lat").asDouble()).put("lng", p.path("lng").asDouble());
        return json(200, answer.put("status", results.size() > 0 ? "OK" : "ZERO_RESULTS"));
    }

    /** Directions: legs between origin, waypoints and destination, great-circle distance at a fixed speed. */
    private Reply directions(Map<String, String> query) {
        List<double[]> stops = new ArrayList<>();
        List<String> names = new ArrayList<>();
        List<String> given = new ArrayList<>();
        // A missing origin or destination becomes an empty text that locate cannot place, so the
        // answer is NOT_FOUND, where Google gives INVALID_REQUEST.
        given.add(query.getOrDefault("origin", ""));
        boolean optimize = false;
        for (String w : query.getOrDefault("waypoints", "").split("\\|"))
            if (w.equals("optimize:true"))
                optimize = true;
            else if (!w.isEmpty())
                given.add(w);
        given.add(query.getOrDefault("destination", ""));
        for (String g : given) {
            double[] at = locate(g);
            if (at == null)
                return json(200, mapper.createObjectNode().put("status", "NOT_FOUND").set("routes", mapper.createArrayNode()));
            stops.add(at);
            names.add(address(g, at));
        }
        int[] order = order(stops, optimize);
        ObjectNode result = mapper.createObjectNode().put("status", "OK");
        ObjectNode route = result.putArray("routes").addObject();
        ArrayNode waypointOrder = route.putArray("waypoint_order");
        for (int i = 1; i < order.length - 1; i++)
            waypointOrder.add(order[i] - 1);
        ArrayNode legs = route.putArray("legs");
        List<double[]> path = new ArrayList<>();
        path.add(stops.get(0));
        for (int i = 1; i < order.length; i++) {
            double[] a = stops.get(order[i - 1]), b = stops.get(order[i]);
            long metres = Math.round(distance(a, b));
            // Only "walking" changes the speed, so bicycling and transit are timed at the driving
            // speed, unlike Google, which routes each mode separately.
            long seconds = Math.round(metres / ("walking".equals(query.get("mode")) ? WALKING : DRIVING));
            ObjectNode leg = legs.addObject();
            leg.putObject("distance").put("value", metres).put("text", String.format(java.util.Locale.US, "%.1f km", metres / 1000.0));
            // The text is whole minutes only, rounded down: 3900 seconds gives "65 mins" and 59
            // seconds gives "0 mins", where Google writes hours and minutes such as "1 hour 5
            // mins".
            leg.putObject("duration").put("value", seconds).put("text", (seconds / 60) + " mins");
            leg.put("start_address", names.get(order[i - 1])).put("end_address", names.get(order[i]));
            leg.putObject("start_location").put("lat", a[0]).put("lng", a[1]);
            leg.putObject("end_location").put("lat", b[0]).put("lng", b[1]);
            path.add(b);
        }
        // The overview joins the stops with straight segments, while Google's line follows the
        // roads.
        route.putObject("overview_polyline").put("points", polyline(path));
        return json(200, result);
    }

    /** "lat,lng", or a place of data.json found by its name or address. */
    private double[] locate(String text) {
        String[] ll = text.split(",");
        if (ll.length == 2 && ll[0].trim().matches("-?\\d+(\\.\\d+)?") && ll[1].trim().matches("-?\\d+(\\.\\d+)?"))
            return new double[]{Double.parseDouble(ll[0].trim()), Double.parseDouble(ll[1].trim())};
        // A name or address is looked up only among the data.json places, so any address not found
        // there gives NOT_FOUND, while Google geocodes any address.
        ArrayNode found = text.trim().isEmpty() ? mapper.createArrayNode() : places(text.trim());
        return found.size() == 0 ? null : new double[]{found.get(0).path("lat").asDouble(), found.get(0).path("lng").asDouble()};
    }

    /** The address of the nearest place within 500 m, else the given text. */
    private String address(String given, double[] at) {
        // A coordinate more than 500 m from every place keeps the text as typed, for example
        // "-23.5,-46.6", where Google gives a street address.
        String best = given;
        double bestDistance = 500;
        for (JsonNode p : state.path("lugares")) {
            double d = distance(at, new double[]{p.path("lat").asDouble(), p.path("lng").asDouble()});
            if (d <= bestDistance) {
                bestDistance = d;
                best = p.path("address").asText();
            }
        }
        return best;
    }

    /** Visiting order of the stops: first and last fixed; with optimize the waypoints in the shortest order. */
    private static int[] order(List<double[]> stops, boolean optimize) {
        int[] order = new int[stops.size()];
        for (int i = 0; i < order.length; i++)
            order[i] = i;
        // With optimize:true, one waypoint or more than eight keep their given order, while Google
        // also reorders larger sets.
        if (optimize && order.length > 3 && order.length <= 10)
            permute(stops, order, 1, order.clone());
        return order;
    }

    private static void permute(List<double[]> stops, int[] best, int k, int[] current) {
        if (k == current.length - 1) {
            if (length(stops, current) < length(stops, best))
                System.arraycopy(current, 0, best, 0, current.length);
            return;
        }
        for (int i = k; i < current.length - 1; i++) {
            int t = current[k]; current[k] = current[i]; current[i] = t;
            permute(stops, best, k + 1, current);
            t = current[k]; current[k] = current[i]; current[i] = t;
        }
    }

    private static double length(List<double[]> stops, int[] order) {
        double sum = 0;
        for (int i = 1; i < order.length; i++)
            sum += distance(stops.get(order[i - 1]), stops.get(order[i]));
        return sum;
    }

    /** Great-circle distance in metres (haversine). */
    private static double distance(double[] a, double[] b) {
        double dLat = Math.toRadians(b[0] - a[0]), dLng = Math.toRadians(b[1] - a[1]);
        double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(a[0])) * Math.cos(Math.toRadians(b[0])) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** Encoded polyline format: deltas of lat/lng x 1e5, zig-zag, 5-bit chunks + 63. */
    private static String polyline(List<double[]> points) {
        StringBuilder out = new StringBuilder();
        long lastLat = 0, lastLng = 0;
        for (double[] p : points) {
            long lat = Math.round(p[0] * 1e5), lng = Math.round(p[1] * 1e5);
            for (long delta : new long[]{lat - lastLat, lng - lastLng}) {
                long v = delta < 0 ? ~(delta << 1) : delta << 1;
                while (v >= 0x20) {
                    out.append((char) ((0x20 | (v & 0x1f)) + 63));
                    v >>= 5;
                }
                out.append((char) (v + 63));
            }
            lastLat = lat;
            lastLng = lng;
        }
        return out.toString();
    }

    // ------------------------------------------------------------------ web pages

    /** The pages the WebViews build: {folder}/default.aspx for a logged user, and the closing page. */
    private Reply page(String path, Map<String, String> query) {
        Reply reply;
        if (path.endsWith("aprovacaoDespesasSucesso/concluido")) {
            reply = new Reply(200, "<html><body><p>Prestação de contas concluída.</p></body></html>");
        } else if (path.endsWith("/default.aspx") && user(query.get("login"), "token:" + query.get("token"), query.getOrDefault("cliente", "")) != null) {
            boolean closing = "expense".equals(query.get("routeMobile"));
            reply = new Reply(200, "<html><body><h1>" + (closing ? "Fechamento" : "Nova solicitação") + "</h1><p>"
                    + user(query.get("login")).path("perfil").path("NomeCompleto").asText() + "</p>"
                    + (closing ? "<a href=\"aprovacaoDespesasSucesso/concluido\">Concluir</a>" : "<a href=\"home\">Enviar</a>")
                    + "</body></html>");
        } else {
            reply = new Reply(path.endsWith("/default.aspx") ? 401 : 404, "<html><body><p>Acesso negado.</p></body></html>");
        }
        reply.html = true;
        return reply;
    }

    // ------------------------------------------------------------------ helpers

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null)
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0)
                    map.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        return map;
    }

    /** Lower case without accents, for matching names. */
    private static String plain(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase().trim();
    }

    /** Dates as the app sends or stores them: yyyy-MM-ddTHH:mm[:ss], yyyy-MM-dd[ HH:mm[:ss]] or dd/MM/yyyy[ HH:mm[:ss]]. */
    private static LocalDateTime date(String text) {
        if (text == null || text.isEmpty())
            return null;
        String t = text.trim().replace(' ', 'T');
        if (t.matches("\\d{2}/\\d{2}/\\d{4}.*"))
            t = t.substring(6, 10) + "-" + t.substring(3, 5) + "-" + t.substring(0, 2) + t.substring(10);
        t = t.length() == 10 ? t + "T00:00:00" : t.length() == 16 ? t + ":00" : t.length() > 19 ? t.substring(0, 19) : t;
        try {
            return LocalDateTime.parse(t, ISO);
        } catch (Exception e) {
            return null;
        }
    }
}
