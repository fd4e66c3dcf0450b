/*
 * Builds display data for a travel request from its server JSON, with results written only into
 * objects the caller passes in. The first parseResumo overload pairs each SolResumo entry with its
 * quoted item, adds one Locator per match plus one per advance, and fills header fields and
 * per-currency totals into a JSONObject. The second overload builds LocatorMerito entries from the
 * requested items. The parseAereos, parseHoteis, parseLocacoes and parseRodoviarios methods
 * flatten quoted items into a JSONArray, adding fields to the original objects in place.
 * getJustificativasTrecho joins justification texts and serves the first overload.
 */
package br.com.gardatix.tms.managers;

import android.content.Context;

import br.com.gardatix.tms.R;
import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.models.Locator;
import br.com.gardatix.tms.models.LocatorAereo;
import br.com.gardatix.tms.models.LocatorHotel;
import br.com.gardatix.tms.models.LocatorLocacao;
import br.com.gardatix.tms.models.LocatorMerito;
import br.com.gardatix.tms.models.LocatorSimple;
import br.com.gardatix.tms.utils.DateUtils;
import br.com.gardatix.tms.utils.FormatterUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields and keeps no state between calls; every method is static and writes its output
 * into the collections and objects it is given.
 */
public class SolicitacaoParser {

    /**
     * Does nothing when solJson, locators or solicitacaoModel is null, or when SolResumo is
     * missing or null. Otherwise it scans SolResumo in order and, for each entry, searches a
     * type-specific quoted array for the item with the same Id. Locators are appended in SolResumo
     * order, followed by advances. JSONExceptions raised by reads outside the inner try blocks
     * leave the method, and whatever was already written stays in place.
     */
    public static void parseResumo(
            JSONObject solJson,
            ArrayList<Locator> locators, JSONObject solicitacaoModel, Context context) throws JSONException {
        if (solJson != null && locators != null && solicitacaoModel != null) {

            // This return comes before any write, so both outputs are left exactly as they were
            // received.
            if (!solJson.has("SolResumo") || solJson.isNull("SolResumo")) {
                return;
            }

            // The helper is used only for the currency prefix of hotel prices.
            DataHelper dataHelper = new DataHelper(context);

            // This stored form keeps every description. The Justificativa key written near the end
            // holds only the first one.
            if (solJson.has("JustificativasViagem") && !solJson.isNull("JustificativasViagem")
                    && solJson.getJSONArray("JustificativasViagem").length() > 0) {
                StringBuilder justificativa = new StringBuilder();
                // Each description is followed by ". " and the result is not trimmed, so
                // descriptions "A" and "B" give "A. B. ".
                for (int m = 0; m < solJson.getJSONArray("JustificativasViagem").length(); m++) {
                    justificativa.append(solJson.getJSONArray("JustificativasViagem").getJSONObject(m).getString("Descricao"));
                    justificativa.append(". ");
                }
                solicitacaoModel.put("JustificativasViagem", justificativa.toString());
            }

            // Stays null unless the whole EscolhaResumoModel → EscolhaResumoAereoModel →
            // EscolhaDetalheAereoModels chain is present and non-null. In that case no flight
            // finds a chosen option, and every flight text field except reason stays empty.
            JSONArray escolhasDetalhesAereo = null;
            if (solJson.has("EscolhaResumoModel") && !solJson.isNull("EscolhaResumoModel")
                    && solJson.getJSONObject("EscolhaResumoModel").has("EscolhaResumoAereoModel")
                    && !solJson.getJSONObject("EscolhaResumoModel").isNull("EscolhaResumoAereoModel")
                    && solJson.getJSONObject("EscolhaResumoModel").getJSONObject("EscolhaResumoAereoModel").has("EscolhaDetalheAereoModels")
                    && !solJson.getJSONObject("EscolhaResumoModel").getJSONObject("EscolhaResumoAereoModel").isNull("EscolhaDetalheAereoModels")) {
                escolhasDetalhesAereo = solJson.getJSONObject("EscolhaResumoModel").getJSONObject("EscolhaResumoAereoModel").getJSONArray("EscolhaDetalheAereoModels");
            }

            // Replaces any earlier ResumoValores with an empty array. The per-currency loop at the
            // end appends to this array, and getJSONArray there would throw if the key did not
            // exist.
            solicitacaoModel.put("ResumoValores", new JSONArray());

            int size = solJson.getJSONArray("SolResumo").length();

            // Holds totals per currency code. Only advances feed it, so quoted flights, hotels and
            // the rest never reach ResumoValores.
            HashMap<String, Double> valoresPorMoeda = new HashMap<>();

            // Tipo is tested in a fixed order: flight, hotel, rental, bus, then service. An entry
            // matching none of the tests adds no locator.
            for (int i = 0; i < size; i++) {
                JSONObject trecho = solJson.getJSONArray("SolResumo").getJSONObject(i);

                // Matches any five-character Tipo that contains "A".
                if (trecho.getString("Tipo").contains("A") && trecho.getString("Tipo").length() == 5) {

                    // SolAereaCotado is read with no presence check, so if it is missing,
                    // getJSONArray throws a JSONException that leaves the method. The search is
                    // linear for each resumo entry.
                    for (int j = 0; j < solJson.getJSONArray("SolAereaCotado").length(); j++) {
                        try {
                            // Ids are compared as strings on both sides.
                            if (solJson.getJSONArray("SolAereaCotado").getJSONObject(j).getString("Id").equals(trecho.getString("Id"))) {
                                String reason = "";
                                String code = "";
                                String fareType = "";
                                String route = "";
                                String price = "";
                                String stops = "";
                                // opção marcada como escolhida ("ESC") para este trecho
                                JSONObject escolha = null;
                                // Takes the first detail whose TrechoId equals this entry's Id,
                                // and within it the first option marked "ESC". The outer break
                                // fires on the first matching TrechoId even when no option is
                                // chosen there, so later details with the same TrechoId are never
                                // checked.
                                if (escolhasDetalhesAereo != null) {
                                    for (int s = 0; s < escolhasDetalhesAereo.length(); s++) {
                                        if (trecho.getString("Id").equals(escolhasDetalhesAereo.getJSONObject(s).getString("TrechoId"))) {
                                            for (int p = 0; p < escolhasDetalhesAereo.getJSONObject(s).getJSONArray("EscolhaAereaModels").length(); p++) {
                                                if ("ESC".equals(escolhasDetalhesAereo.getJSONObject(s).getJSONArray("EscolhaAereaModels").getJSONObject(p).getString("EscolhidoOfertado"))) {
                                                    escolha = escolhasDetalhesAereo.getJSONObject(s).getJSONArray("EscolhaAereaModels").getJSONObject(p);
                                                    break;
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }
                                // The segment's own justifications take precedence. Without them,
                                // the trip justifications are joined in the same untrimmed "A. B.
                                // " form used for the model.
                                if (solJson.getJSONArray("SolAereaCotado").getJSONObject(j).has("JustificativasTrecho") && !solJson.getJSONArray("SolAereaCotado").getJSONObject(j).isNull("JustificativasTrecho")) {
                                    reason = getJustificativasTrecho(solJson.getJSONArray("SolAereaCotado").getJSONObject(j).getJSONArray("JustificativasTrecho"));
                                } else if (solJson.has("JustificativasViagem") && !solJson.isNull("JustificativasViagem") && solJson.getJSONArray("JustificativasViagem").length() > 0) {
                                    StringBuilder justificativa = new StringBuilder();
                                    for (int m = 0; m < solJson.getJSONArray("JustificativasViagem").length(); m++) {
                                        justificativa.append(solJson.getJSONArray("JustificativasViagem").getJSONObject(m).getString("Descricao"));
                                        justificativa.append(". ");
                                    }
                                    reason = justificativa.toString();
                                }
                                try {
                                    // The SolAereaSolicitado entry is read at index j, the
                                    // position of the quoted flight. If no entry exists there,
                                    // code stays "".
                                    code = escolha.getString("Localizador").trim() + " - " + solJson.getJSONArray("SolAereaSolicitado").getJSONObject(j).getString("DestinoDescricao") + " (" + context.getString(R.string.label_fare) + ")";
                                } catch (Exception e) {
                                }
                                // Each field is built in its own try. A missing key blanks only
                                // that field. When escolha is null, every getter throws a
                                // NullPointerException that is caught, so the field keeps "".
                                try {
                                    fareType = escolha.getString("CiaAereaSigla") + "\n" + escolha.getString("NroVoo");
                                } catch (Exception e) {
                                }
                                try {
                                    route = escolha.getString("OrigemSigla") + " " + escolha.getString("OrigemNome") + "\n" + escolha.getString("DestinoSigla") + " " + escolha.getString("DestinoNome");
                                } catch (Exception ignored) {
                                }
                                // With string values "BRL", "1200.50", MoeExi "USD"/"240.10" and
                                // ValorTaxas "35.4", this yields "BRL1200.50 /USD 240.10 (+35.4)".
                                // The exchange part is added only when both MoeExi keys are
                                // present and non-null. If ValorTaxas is missing, getDouble throws
                                // after price was assigned, so the parts built so far are kept.
                                try {
                                    price = escolha.getString("MoedaBilhete") + escolha.getString("ValorTotal");
                                    if (escolha.has("MoeExiValorTotal") && !escolha.isNull("MoeExiValorTotal") && escolha.has("MoeExiMoeda") && !escolha.isNull("MoeExiMoeda"))
                                        price += (" /" + escolha.getString("MoeExiMoeda") + " " + escolha.getString("MoeExiValorTotal"));
                                    if (escolha.getDouble("ValorTaxas") > 0) {
                                        price += (" (+" + escolha.getString("ValorTaxas") + ")");
                                    }
                                } catch (Exception e) {
                                }
                                try {
                                    stops = context.getString(R.string.label_stops) + ": " + escolha.getString("Escala") + "\n" + context.getString(R.string.label_connections) + ": " + escolha.getString("Conexao");
                                } catch (Exception e) {
                                }
                                // Uses type code 0 for flights. The trailing constructor argument
                                // is always "".
                                locators.add(new LocatorAereo(code,
                                        0,
                                        reason,
                                        fareType,
                                        route,
                                        price,
                                        stops,
                                        ""));
                                // Only the first quoted flight with a matching Id is used for each
                                // resumo entry.
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } else if (trecho.getString("Tipo").equals("Hospedagem")) {
                    for (int j = 0; j < solJson.getJSONArray("SolHospedagemCotado").length(); j++) {
                        try {

                            if (solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).getString("Id").equals(trecho.getString("Id"))) {
                                String reason = "";
                                String hotelName = "";
                                String city = "";
                                String price = "";

                                // Unlike flights, there is no fallback to the trip justifications
                                // here, so a hotel without its own justifications gets an empty
                                // reason.
                                if (solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).has("JustificativasTrecho") && !solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).isNull("JustificativasTrecho")) {
                                    reason = getJustificativasTrecho(solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).getJSONArray("JustificativasTrecho"));
                                } else {
                                    reason = "";
                                }

                                try {
                                    hotelName = solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).getJSONObject("HotelDados").getString("Nome");
                                } catch (Exception e) {
                                }
                                try {
                                    city = solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).getJSONObject("HotelDados").getString("Cidade");
                                } catch (Exception ignored) {
                                }
                                try {
                                    // The prefix comes from DataHelper.getMoedaPadrao, not from
                                    // the quote. The exchange suffix is added only when both
                                    // MoedaCambio and ValorTotalCambio keys exist, giving prefix +
                                    // ValorTotal + "/" + MoedaCambio + ValorTotalCambio with no
                                    // spaces.
                                    price = dataHelper.getMoedaPadrao() + solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).getString("ValorTotal");
                                    if (solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).has("MoedaCambio") && solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).has("ValorTotalCambio"))
                                        price += ("/" + solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).getString("MoedaCambio") + solJson.getJSONArray("SolHospedagemCotado").getJSONObject(j).getString("ValorTotalCambio"));
                                } catch (Exception e) {
                                }
                                // Uses type code 1, with the hotel name as the title and the city
                                // as the place.
                                locators.add(new LocatorHotel(hotelName,
                                        1,
                                        reason,
                                        city,
                                        price));
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } else if (trecho.getString("Tipo").contains("L") && trecho.getString("Tipo").length() == 7) {

                    for (int j = 0; j < solJson.getJSONArray("SolLocacaoCotado").length(); j++) {
                        try {
                            if (solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("Id").equals(trecho.getString("Id"))) {
                                String reason = "";
                                String rentalName = "";
                                String place = "";
                                String price = "";

                                // Like hotels, a rental without its own justifications gets an
                                // empty reason.
                                if (solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).has("JustificativasTrecho") && !solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).isNull("JustificativasTrecho")) {
                                    reason = getJustificativasTrecho(solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getJSONArray("JustificativasTrecho"));
                                }

                                try {
                                    rentalName = solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("Locadora");
                                } catch (Exception e) {
                                }
                                try {
                                    place = solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("LocalRetirada");
                                } catch (Exception ignored) {
                                }
                                try {
                                    price = solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("Moeda") + solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("ValorTotal");
                                } catch (Exception e) {
                                }
                                // This block sets the final price: currency + ValorTotal, followed
                                // by "/" + MoedaCambio + ValorTotalCambio when both exchange keys
                                // exist. If it throws partway through, price keeps its last
                                // assigned value.
                                try {
                                    price = solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("Moeda") + solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("ValorTotal");
                                    if (solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).has("MoedaCambio") &&
                                            solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).has("ValorTotalCambio"))
                                        price += ("/" + solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("MoedaCambio") + solJson.getJSONArray("SolLocacaoCotado").getJSONObject(j).getString("ValorTotalCambio"));
                                } catch (Exception e) {
                                }
                                // Rentals also use type code 1, the same code as hotels in this
                                // method.
                                locators.add(new LocatorLocacao(rentalName,
                                        1,
                                        reason,
                                        place,
                                        price));
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } else if (trecho.getString("Tipo").equals("RODOVIARIO")) {

                    for (int j = 0; j < solJson.getJSONArray("SolRodoviarioCotado").length(); j++) {
                        try {
                            if (solJson.getJSONArray("SolRodoviarioCotado").getJSONObject(j).getString("Id").equals(trecho.getString("Id"))) {
                                String observation = "";
                                // The observation is used only when the key exists and its text is
                                // non-empty; otherwise it stays "".
                                if (solJson.getJSONArray("SolRodoviarioCotado").getJSONObject(j).has("Observacao")
                                        && solJson.getJSONArray("SolRodoviarioCotado").getJSONObject(j).getString("Observacao").length() > 0) {
                                    observation = solJson.getJSONArray("SolRodoviarioCotado").getJSONObject(j).getString("Observacao");
                                }

                                // Uses type code 3. The title is TerminalDestino and the currency
                                // comes from the quote, but the amount is read as a double from
                                // the resumo entry's ValorTotal, not the quote's.
                                locators.add(new LocatorSimple(solJson.getJSONArray("SolRodoviarioCotado").getJSONObject(j).getString("TerminalDestino"),
                                        3, solJson.getJSONArray("SolRodoviarioCotado").getJSONObject(j).getString("Moeda"),
                                        trecho.getDouble("ValorTotal"),
                                        observation));
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                } else if (trecho.getString("Tipo").contains("S") && trecho.getString("Tipo").length() == 7) {
                    for (int j = 0; j < solJson.getJSONArray("SolServicoCotado").length(); j++) {
                        try {
                            if (solJson.getJSONArray("SolServicoCotado").getJSONObject(j).getString("Id")
                                    .equals(trecho.getString("Id"))) {
                                String observation = "";
                                if (solJson.getJSONArray("SolServicoCotado").getJSONObject(j).has("Observacao")
                                        && solJson.getJSONArray("SolServicoCotado").getJSONObject(j).getString("Observacao").length() > 0) {
                                    observation = solJson.getJSONArray("SolServicoCotado").getJSONObject(j).getString("Observacao");
                                }

                                // Uses type code 4, titled with Servico. The amount again comes
                                // from the resumo entry, as for bus trips.
                                locators.add(new LocatorSimple(solJson.getJSONArray("SolServicoCotado").getJSONObject(j).getString("Servico"),
                                        4, solJson.getJSONArray("SolServicoCotado").getJSONObject(j).getString("Moeda"),
                                        trecho.getDouble("ValorTotal"),
                                        observation));
                                break;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            break;
                        }
                    }
                }
            }
            // Adds up the advance amounts across all currencies with no conversion. For example,
            // BRL 200 and USD 50 give a ValorTotal of 250.0.
            double valorTotal = 0.0;
            // Advances are read directly from SolAdiantamento and do not depend on SolResumo.
            if (solJson.has("SolAdiantamento") && !solJson.isNull("SolAdiantamento")) {
                int sizeAdiantamentos = solJson.getJSONArray("SolAdiantamento").length();
                for (int i = 0; i < sizeAdiantamentos; i++) {
                    try {
                        String observation = "";
                        if (solJson.getJSONArray("SolAdiantamento").getJSONObject(i).has("Observacao")
                                && solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getString("Observacao").length() > 0) {
                            observation = solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getString("Observacao");
                        }

                        // Amount is Valor times Quantidade, so Valor 150.0 with Quantidade 3 gives
                        // 450.0.
                        double valor = solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getDouble("Valor") * solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getDouble("Quantidade");
                        // Uses type code 5 with the fixed title "Adiantamento".
                        locators.add(new LocatorSimple("Adiantamento",
                                5, solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getString("Moeda"),
                                valor,
                                observation));
                        valorTotal += valor;

                        // Adds to the running total for this currency, or starts a new one. With
                        // BRL 200, USD 50 and BRL 100, the map ends as BRL 300.0 and USD 50.0.
                        if (valoresPorMoeda.containsKey(solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getString("Moeda"))) {
                            valoresPorMoeda.put(solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getString("Moeda"),
                                    valoresPorMoeda.get(solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getString("Moeda")) + valor);
                        } else {
                            valoresPorMoeda.put(solJson.getJSONArray("SolAdiantamento").getJSONObject(i).getString("Moeda"), valor);
                        }
                    } catch (Exception e) {
                        // A bad advance stops all remaining advances. Earlier ones stay in
                        // locators, in valorTotal and in the currency map.
                        e.printStackTrace();
                        break;
                    }
                }
            }

            // More than one apportionment gives "Rateado", none gives "Não informado", and exactly
            // one gives "code - description". When SolRateio is missing or null, CentroDeCusto is
            // not written at all.
            if (solJson.has("SolRateio") && !solJson.isNull("SolRateio")) {
                JSONArray rateios = solJson.getJSONArray("SolRateio");
                if (rateios.length() > 1) {
                    solicitacaoModel.put("CentroDeCusto", "Rateado");
                } else if (rateios.length() == 0) {
                    solicitacaoModel.put("CentroDeCusto", "Não informado");
                } else {
                    solicitacaoModel.put("CentroDeCusto", rateios.getJSONObject(0).getString("CodCentroCusto") + " - " + rateios.getJSONObject(0).getString("DescCentroCusto"));
                }
            }

            // An empty or missing Observacao leaves any existing value in solicitacaoModel
            // unchanged.
            if (solJson.has("Observacao") && !solJson.isNull("Observacao") && solJson.getString("Observacao").length() > 0) {
                solicitacaoModel.put("Observacao", solJson.getString("Observacao"));
            }

            // Only the first description is stored here. "Não informado" is written when there are
            // no trip justifications.
            if (solJson.has("JustificativasViagem") && !solJson.isNull("JustificativasViagem") && solJson.getJSONArray("JustificativasViagem").length() > 0) {
                solicitacaoModel.put("Justificativa", solJson.getJSONArray("JustificativasViagem").getJSONObject(0).getString("Descricao"));
            } else {
                solicitacaoModel.put("Justificativa", "Não informado");
            }

            // Each header field has its own try, so one missing key is logged and skipped without
            // stopping the others.
            try {
                solicitacaoModel.put("SolicitacaoId", solJson.getString("SolicitacaoId"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                solicitacaoModel.put("NroSolic", solJson.getString("NroSolic"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                solicitacaoModel.put("Viajante", solJson.getJSONObject("Viajante").getString("NomeCompleto"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                solicitacaoModel.put("DataIniViagem", solJson.getString("DataIniViagem"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                solicitacaoModel.put("DataExpiracao", solJson.getString("DataExpiracao"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                solicitacaoModel.put("MotivoViagem", solJson.getString("MotivoViagem"));
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // Stays 0.0 when there are no advances. JSONObject.put rejects NaN and infinite
                // doubles, which is why this write is guarded.
                solicitacaoModel.put("ValorTotal", valorTotal);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                // One object is appended per currency. The order follows HashMap iteration, which
                // is not defined.
                for (Map.Entry<String, Double> pair : valoresPorMoeda.entrySet()) {
                    solicitacaoModel.getJSONArray("ResumoValores").put(new JSONObject()
                            .put("Moeda", pair.getKey())
                            .put("ValorTotal", pair.getValue()));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overload with form before list, selected by argument types. Everything runs in one try, so
     * the first failure, such as an unparseable date, stops the rest while earlier writes and
     * additions remain. A missing Observacao gives "". NroSolic is stored as an int here, and
     * DataIniViagem is taken from DataSolicitacao.
     */
    public static void parseResumo(
            JSONObject solJson,
            JSONObject form, ArrayList<Locator> list, Context context) {
        // The header fields are read first, so a missing one aborts the method before any locator
        // is added.
        try {
            form.put("SolicitacaoId", solJson.getString("SolicitacaoId"));
            form.put("NroSolic", solJson.getInt("NroSolic"));
            form.put("MotivoViagem", solJson.getString("MotivoViagem"));
            form.put("DataIniViagem", solJson.getString("DataSolicitacao"));
            form.put("Viajante", solJson.getJSONObject("Viajante").getString("NomeCompleto"));

            // Applies the same apportionment rules as the first overload. CentroDeCusto is left
            // unwritten when SolRateio is missing or null.
            if (solJson.has("SolRateio") && !solJson.isNull("SolRateio")) {
                JSONArray rateios = solJson.getJSONArray("SolRateio");
                if (rateios.length() > 1) {
                    form.put("CentroDeCusto", "Rateado");
                } else if (rateios.length() == 0) {
                    form.put("CentroDeCusto", "Não informado");
                } else {
                    form.put("CentroDeCusto", rateios.getJSONObject(0).getString("CodCentroCusto") + " - " + rateios.getJSONObject(0).getString("DescCentroCusto"));
                }
            }

            // Only has() is checked, so a key holding JSON null makes getJSONArray throw. The
            // shared catch then skips every later section.
            if (solJson.has("SolAereaSolicitado")) {
                JSONArray array = solJson.getJSONArray("SolAereaSolicitado");
                for (int i = 0; i < array.length(); i++) {
                    // Uses type code 0, with a resource label as the title and a single formatted
                    // date. The route text is OrigemDescricao + " - " + DestinoDescricao.
                    list.add(new LocatorMerito(
                            context.getString(R.string.label_flight),
                            0,
                            array.getJSONObject(i).optString("Observacao"),
                            FormatterUtil.formatDate(DateUtils.parseDate(array.getJSONObject(i).getString("Data")).getTimeInMillis()),
                            array.getJSONObject(i).getString("OrigemDescricao") + " - " + array.getJSONObject(i).getString("DestinoDescricao")));
                }
            }

            if (solJson.has("SolHospedagemSolicitado")) {
                JSONArray array = solJson.getJSONArray("SolHospedagemSolicitado");
                for (int i = 0; i < array.length(); i++) {
                    // Check-in and check-out are each parsed and formatted on their own, then
                    // joined with " - ". A failure in either date stops the whole method.
                    String checkIn = FormatterUtil.formatDate(DateUtils.parseDate(array.getJSONObject(i).getString("DataEntrada")).getTimeInMillis());
                    String checkOut = FormatterUtil.formatDate(DateUtils.parseDate(array.getJSONObject(i).getString("DataSaida")).getTimeInMillis());
                    list.add(new LocatorMerito(
                            context.getString(R.string.label_hotel),
                            1,
                            array.getJSONObject(i).optString("Observacao"),
                            checkIn + " - " + checkOut,
                            array.getJSONObject(i).getString("Hotel") + " - " + array.getJSONObject(i).getString("Cidade")));
                }
            }

            // Uses type code 2 for rentals here, with the pickup place as the detail text.
            if (solJson.has("SolLocacaoSolicitado")) {
                JSONArray array = solJson.getJSONArray("SolLocacaoSolicitado");
                for (int i = 0; i < array.length(); i++) {
                    String dataRetirada = FormatterUtil.formatDate(DateUtils.parseDate(array.getJSONObject(i).getString("DataRetirada")).getTimeInMillis());
                    String dataDevolucao = FormatterUtil.formatDate(DateUtils.parseDate(array.getJSONObject(i).getString("DataDevolucao")).getTimeInMillis());

                    list.add(new LocatorMerito(
                            context.getString(R.string.label_rent),
                            2,
                            array.getJSONObject(i).optString("Observacao"),
                            dataRetirada + " - " + dataDevolucao,
                            array.getJSONObject(i).getString("LocalRetirada")));
                }
            }

            // Uses type code 3, with DataTrecho as the date and origin and destination cities as
            // the detail.
            if (solJson.has("SolRodoviarioSolicitado")) {
                JSONArray array = solJson.getJSONArray("SolRodoviarioSolicitado");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new LocatorMerito(
                            context.getString(R.string.label_bus),
                            3,
                            array.getJSONObject(i).optString("Observacao"),
                            FormatterUtil.formatDate(DateUtils.parseDate(array.getJSONObject(i).getString("DataTrecho")).getTimeInMillis()),
                            array.getJSONObject(i).getString("CidadeOrigem") + " - " + array.getJSONObject(i).getString("CidadeDestino")));
                }
            }

            // Uses type code 4, with the Servico text as the detail.
            if (solJson.has("SolServicoSolicitado")) {
                JSONArray array = solJson.getJSONArray("SolServicoSolicitado");
                for (int i = 0; i < array.length(); i++) {
                    list.add(new LocatorMerito(
                            context.getString(R.string.label_service),
                            4,
                            array.getJSONObject(i).optString("Observacao"),
                            FormatterUtil.formatDate(DateUtils.parseDate(array.getJSONObject(i).getString("Data")).getTimeInMillis()),
                            array.getJSONObject(i).getString("Servico")));
                }
            }
        } catch (Exception e) {
            // Entries added to list and values written to form before the failure are kept; only
            // the rest is skipped.
            e.printStackTrace();
        }
    }

    /**
     * Does nothing unless both arguments are non-null and SolAereaCotado is present and non-null.
     * Every segment of every quote is appended to aereos in order. Each segment is the same object
     * held inside solJson, so the added fields also show up there.
     */
    public static void parseAereos(JSONObject solJson, JSONArray aereos) throws JSONException {
        if (solJson != null && aereos != null && solJson.has("SolAereaCotado")
                && !solJson.isNull("SolAereaCotado")) {
            JSONArray array = solJson.getJSONArray("SolAereaCotado");
            int sizeTrechos = array.length();
            for (int i = 0; i < sizeTrechos; i++) {
                JSONObject trecho = array.getJSONObject(i);
                // The map is rebuilt for each quote, so parent ids are resolved only among
                // segments of the same quote.
                HashMap<String, String> trechosIdPai = new HashMap<>();
                int sizeCotados = trecho.getJSONArray("AereaCotadoTrecho").length();
                for (int j = 0; j < sizeCotados; j++) {
                    JSONObject cotado = trecho.getJSONArray("AereaCotadoTrecho").getJSONObject(j);
                    // Maps each non-empty TrechoIdPai to that segment's DestinoCidade, and a later
                    // segment overwrites an earlier one. Segments X (parent "10", "B") and Y
                    // (parent "10", "C") give {"10": "C"}.
                    if (cotado.has("TrechoIdPai") && !cotado.getString("TrechoIdPai").equals("")) {
                        trechosIdPai.put(cotado.getString("TrechoIdPai"), cotado.getString("DestinoCidade"));
                    }
                }
                for (int j = 0; j < sizeCotados; j++) {
                    JSONObject cotado = trecho.getJSONArray("AereaCotadoTrecho").getJSONObject(j);
                    // Copies the quote-level Bilhete and Localizador onto every segment, when the
                    // quote has them.
                    if (trecho.has("Bilhete")) {
                        cotado.put("Bilhete", trecho.getString("Bilhete"));
                    }
                    if (trecho.has("Localizador")) {
                        cotado.put("Localizador", trecho.getString("Localizador"));
                    }
                    // The first pass used the same condition over the same segments, so the lookup
                    // always finds a key. With the example above, both X and Y receive
                    // DestinoFinal "C".
                    if (cotado.has("TrechoIdPai") && !cotado.getString("TrechoIdPai").equals("")) {
                        cotado.put("DestinoFinal", trechosIdPai.get(cotado.getString("TrechoIdPai")));
                    }
                    aereos.put(cotado);
                }
            }
        }
    }

    /**
     * Keeps only quoted hotels whose Id matches a requested hotel, and adds that request's
     * DataEntrada and DataSaida as Checkin and Checkout. Once SolHospedagemCotado is present,
     * SolHospedagemSolicitado must exist too, or a JSONException is thrown.
     */
    public static void parseHoteis(JSONObject solJson, JSONArray hoteis) throws JSONException {
        if (solJson != null && hoteis != null && solJson.has("SolHospedagemCotado")
                && !solJson.isNull("SolHospedagemCotado")) {
            JSONArray cotados = solJson.getJSONArray("SolHospedagemCotado");
            JSONArray solicitados = solJson.getJSONArray("SolHospedagemSolicitado");
            int sizeS = solicitados.length();
            int sizeC = cotados.length();
            for (int i = 0; i < sizeC; i++) {
                JSONObject cotado = cotados.getJSONObject(i);
                for (int j = 0; j < sizeS; j++) {
                    // Ids are compared as ints. When two requests share an Id, the same object is
                    // appended twice and ends up with the dates of the later request.
                    if (solicitados.getJSONObject(j).getInt("Id") == cotado.getInt("Id")) {
                        cotado.put("Checkin", solicitados.getJSONObject(j).getString("DataEntrada"));
                        cotado.put("Checkout", solicitados.getJSONObject(j).getString("DataSaida"));
                        hoteis.put(cotado);
                    }
                }
            }
        }
    }

    /**
     * Pairs quotes with requests by position, not by Id: quote i takes its dates and places from
     * request i. SolLocacaoSolicitado needs at least as many entries as the quotes. Otherwise
     * getJSONObject throws, and the rentals already appended remain.
     */
    public static void parseLocacoes(JSONObject solJson, JSONArray locacoes) throws JSONException {
        if (solJson != null && locacoes != null && solJson.has("SolLocacaoCotado")
                && !solJson.isNull("SolLocacaoCotado")) {
            JSONArray cotados = solJson.getJSONArray("SolLocacaoCotado");
            JSONArray solicitados = solJson.getJSONArray("SolLocacaoSolicitado");
            int size = cotados.length();
            for (int i = 0; i < size; i++) {
                JSONObject cotado = cotados.getJSONObject(i);
                cotado.put("DataDevolucao", solicitados.getJSONObject(i).getString("DataDevolucao"));
                cotado.put("LocalDevolucao", solicitados.getJSONObject(i).getString("LocalDevolucao"));
                cotado.put("DataRetirada", solicitados.getJSONObject(i).getString("DataRetirada"));
                cotado.put("LocalRetirada", solicitados.getJSONObject(i).getString("LocalRetirada"));

                String enderecoDevolucao = "";
                String enderecoRetirada = "";

                // A missing pickup or return address is stored as "", so both keys always exist on
                // the output object.
                if (solicitados.getJSONObject(i).has("EnderecoRetirada"))
                    enderecoRetirada = solicitados.getJSONObject(i).getString("EnderecoRetirada");

                if (solicitados.getJSONObject(i).has("EnderecoDevolucao"))
                    enderecoDevolucao = solicitados.getJSONObject(i).getString("EnderecoDevolucao");

                cotado.put("EnderecoDevolucao", enderecoDevolucao);
                cotado.put("EnderecoRetirada", enderecoRetirada);
                locacoes.put(cotado);
            }
        }
    }

    /**
     * Appends every quoted bus trip unchanged, as the same objects held in solJson.
     */
    public static void parseRodoviarios(JSONObject solJson, JSONArray rodoviarios) throws JSONException {
        if (solJson != null && rodoviarios != null && solJson.has("SolRodoviarioCotado")
                && !solJson.isNull("SolRodoviarioCotado")) {
            JSONArray cotados = solJson.getJSONArray("SolRodoviarioCotado");
            int size = cotados.length();
            for (int i = 0; i < size; i++) {
                rodoviarios.put(cotados.getJSONObject(i));
            }
        }
    }

    /**
     * Joins each entry's Descricao followed by ". " and trims the result. ["Preço", "Horário"]
     * gives "Preço. Horário.", and a null or empty array gives "".
     */
    public static String getJustificativasTrecho(JSONArray justificativas) {
        if (justificativas == null) {
            return "";
        }
        StringBuilder justificativa = new StringBuilder();
        for (int i = 0; i < justificativas.length(); i++) {
            // An entry without Descricao is logged and skipped, and the remaining entries are
            // still joined.
            try {
                justificativa.append(justificativas.getJSONObject(i).getString("Descricao")).append(". ");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Trimming removes only the trailing space, so the final period stays.
        return justificativa.toString().trim();
    }
}
