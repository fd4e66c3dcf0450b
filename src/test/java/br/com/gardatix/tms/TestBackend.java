package br.com.gardatix.tms;

import android.content.Context;

import com.fasterxml.jackson.databind.JsonNode;

import br.com.gardatix.tms.helpers.DataHelper;
import stubs.server.TmsServer;

/**
 * Test support: the backend stand-in (stubs/server), started once per JVM on a free port of
 * 127.0.0.1, and a logged session for one of its seed users.
 */
public final class TestBackend {

    private static TmsServer server;

    private TestBackend() {
    }

    public static synchronized TmsServer server() {
        if (server == null) {
            server = TmsServer.start(0);
            Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
            // The settings that point the Google stand-ins (stubs/java) at this machine.
            System.setProperty("google.directions.url", server.url() + "maps/api/directions/json");
            System.setProperty("google.places.url", server.url() + "maps/api/place/textsearch/json");
        }
        return server;
    }

    /**
     * Stores what LoginTask (autenticar) and GetUserDataTask (usuarios) store for that seed user,
     * with its permissions as GetUserPermissionsTask (permissoes) stores them.
     */
    public static void logIn(Context context, String login) {
        JsonNode user = null;
        for (JsonNode u : server().state().path("usuarios"))
            if (u.path("login").asText().equals(login))
                user = u;
        if (user == null)
            throw new IllegalArgumentException("No seed user " + login);
        JsonNode client = null;
        for (JsonNode c : server().state().path("clientes"))
            if (c.path("urlCliente").asText().equals(user.path("cliente").asText()))
                client = c;
        JsonNode profile = user.path("perfil");

        DataHelper dataHelper = new DataHelper(context);
        dataHelper.setLogin(login);
        dataHelper.setToken("token:" + user.path("token").asText());
        dataHelper.setUrlWS(server().url());
        dataHelper.setClienteId(client.path("ClienteId").asText());
        dataHelper.setEmpresaId(client.path("EmpresaId").asText());
        dataHelper.setUrlSolicitacao(server().url());
        dataHelper.setUrlAgencia(server().state().path("agencia").asText());
        dataHelper.setUrlCliente(user.path("cliente").asText());

        dataHelper.setMoedaPadrao(profile.path("Moeda").asText());
        dataHelper.setCorAgencia("#" + profile.path("CorAgencia").asText());
        dataHelper.setEmail(profile.path("Email").asText());
        dataHelper.setFirstUse(false);
        dataHelper.setUsuario(profile.toString());
        dataHelper.setUsuarioLogado(true);

        dataHelper.setUsuarioAprovador(user.path("aprovador").asBoolean());
        dataHelper.setUsuarioPossuiExpense(user.path("possuiExpense").asBoolean());
    }
}
