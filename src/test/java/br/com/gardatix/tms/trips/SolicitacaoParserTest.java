/*
 * Feeds hand-written request JSON straight to SolicitacaoParser's static methods and checks the
 * arrays, locators and summary objects that those methods fill in place. parseAereos, parseHoteis
 * and parseLocacoes append rows to the JSONArray they are given. The two parseResumo overloads
 * build the trip summary and the merit summary, and the position of the locator list among their
 * arguments tells them apart. The JSON uses unquoted keys and single-quoted strings, and the
 * lenient org.json tokenizer reads both.
 */
package br.com.gardatix.tms.trips;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Application;

import androidx.test.core.app.ApplicationProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

import br.com.gardatix.tms.helpers.DataHelper;
import br.com.gardatix.tms.managers.SolicitacaoParser;
import br.com.gardatix.tms.models.Locator;
import br.com.gardatix.tms.models.LocatorAereo;
import br.com.gardatix.tms.models.LocatorHotel;
import br.com.gardatix.tms.models.LocatorLocacao;
import br.com.gardatix.tms.models.LocatorMerito;
import br.com.gardatix.tms.models.LocatorSimple;

/** The rules that turn a request's JSON into the pages and summaries of the trip and approval screens. */
@RunWith(RobolectricTestRunner.class)
public class SolicitacaoParserTest {

    /**
     * Context handed to both summaries, and the one DataHelper stores the default currency in.
     */
    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void flightLegsAreFlattenedWithTheirTicketAndFinalDestination() throws Exception {
        JSONObject sol = new JSONObject("{SolAereaCotado:["
                + "{Bilhete:'B1',Localizador:'LOC1',AereaCotadoTrecho:[{Id:1,TrechoIdPai:'7',DestinoCidade:'Madrid'},"
                + "{Id:2,TrechoIdPai:'7',DestinoCidade:'Lisboa'},{Id:3,TrechoIdPai:'',DestinoCidade:'Faro'}]},"
                + "{Bilhete:'B2',AereaCotadoTrecho:[{Id:4,TrechoIdPai:'8',DestinoCidade:'Porto'}]}]}");
        JSONArray legs = new JSONArray();
        // Each quoted option's AereaCotadoTrecho entries become separate rows: 3 from B1 and 1
        // from B2, so 4 in all.
        SolicitacaoParser.parseAereos(sol, legs);

        assertEquals(4, legs.length());
        assertEquals("B1", legs.getJSONObject(0).getString("Bilhete"));
        // Ticket and locator are copied from the enclosing option onto each of its legs.
        assertEquals("LOC1", legs.getJSONObject(0).getString("Localizador"));
        // Legs 1 and 2 share parent 7, so the first leg gets that group's last destination,
        // Lisboa, instead of its own Madrid.
        assertEquals("Lisboa", legs.getJSONObject(0).getString("DestinoFinal"));
        // A leg whose parent id is empty gets no final destination at all.
        assertFalse(legs.getJSONObject(2).has("DestinoFinal"));
        // A parent with a single leg takes that leg's own destination.
        assertEquals("Porto", legs.getJSONObject(3).getString("DestinoFinal"));
        // B2 has no Localizador, and its legs get none.
        assertFalse(legs.getJSONObject(3).has("Localizador"));
    }

    @Test
    public void hotelsJoinTheirRequestByIdAndRentalsByPosition() throws Exception {
        JSONObject sol = new JSONObject("{"
                + "SolHospedagemCotado:[{Id:5,Hotel:'A'},{Id:6,Hotel:'B'}],"
                + "SolHospedagemSolicitado:[{Id:6,DataEntrada:'2027-01-02T14:00:00',DataSaida:'2027-01-04T12:00:00'}],"
                + "SolLocacaoCotado:[{Id:9,Locadora:'X'}],"
                + "SolLocacaoSolicitado:[{Id:1,DataRetirada:'r',DataDevolucao:'d',LocalRetirada:'LR',LocalDevolucao:'LD',EnderecoRetirada:'ER'}]}");
        JSONArray hotels = new JSONArray();
        JSONArray rentals = new JSONArray();
        SolicitacaoParser.parseHoteis(sol, hotels);
        SolicitacaoParser.parseLocacoes(sol, rentals);

        // Quoted hotels are joined to the requested ones by Id; 6 is the one Id in both lists, so
        // hotel A, with Id 5, is dropped.
        assertEquals(1, hotels.length());
        assertEquals("B", hotels.getJSONObject(0).getString("Hotel"));
        // Check-in and check-out are copied from the requested entry's DataEntrada and DataSaida.
        assertEquals("2027-01-02T14:00:00", hotels.getJSONObject(0).getString("Checkin"));
        assertEquals("2027-01-04T12:00:00", hotels.getJSONObject(0).getString("Checkout"));
        // Rentals are paired by index instead: quoted Id 9 and requested Id 1 differ, yet the two
        // are merged.
        assertEquals(1, rentals.length());
        assertEquals("LR", rentals.getJSONObject(0).getString("LocalRetirada"));
        assertEquals("ER", rentals.getJSONObject(0).getString("EnderecoRetirada"));
        // An absent requested field comes out as an empty string rather than a missing key.
        assertEquals("", rentals.getJSONObject(0).getString("EnderecoDevolucao"));
    }

    @Test
    public void theTripSummaryPricesTheChosenOptionsAndTotalsTheAdvances() throws Exception {
        // The quoted hotel below has no currency field, yet its value is expected to begin with
        // R$, the default set here.
        new DataHelper(app).setMoedaPadrao("R$");
        JSONObject sol = new JSONObject("{SolicitacaoId:'s1',NroSolic:'12',"
                + "SolResumo:[{Tipo:'AEREO',Id:17},{Tipo:'Hospedagem',Id:29},{Tipo:'LOCACAO',Id:31},{Tipo:'RODOVIARIO',Id:41,ValorTotal:25},{Tipo:'OUTRO',Id:1}],"
                + "SolAereaSolicitado:[{DestinoDescricao:'Recife (REC)'}],"
                + "SolAereaCotado:[{Id:17,JustificativasTrecho:[{Descricao:'Horario'}]}],"
                + "EscolhaResumoModel:{EscolhaResumoAereoModel:{EscolhaDetalheAereoModels:[{TrechoId:17,EscolhaAereaModels:["
                + "{EscolhidoOfertado:'OFE',Localizador:'NO'},{EscolhidoOfertado:'ESC',Localizador:' G3RC20 ',CiaAereaSigla:'G3',NroVoo:'1540',"
                + "MoedaBilhete:'R$',ValorTotal:'1250',MoeExiMoeda:'USD',MoeExiValorTotal:'240',ValorTaxas:'80',Escala:'0',Conexao:'1'}]}]}},"
                + "SolHospedagemCotado:[{Id:29,HotelDados:{Nome:'Hotel Mar',Cidade:'Recife'},ValorTotal:'1500',MoedaCambio:'USD',ValorTotalCambio:'290'}],"
                + "SolLocacaoCotado:[{Id:31,Locadora:'Auto',LocalRetirada:'Aeroporto',Moeda:'EUR',ValorTotal:'190'}],"
                + "SolRodoviarioCotado:[{Id:41,TerminalDestino:'Campanha',Moeda:'EUR',Observacao:'Ida'}],"
                + "SolAdiantamento:[{Valor:60,Quantidade:3,Moeda:'BRL'},{Valor:50,Quantidade:1,Moeda:'USD'},{Valor:20,Quantidade:1,Moeda:'BRL'}],"
                + "SolRateio:[{CodCentroCusto:'1'},{CodCentroCusto:'2'}],"
                + "JustificativasViagem:[{Descricao:'Feira'},{Descricao:'Cliente'}]}");
        ArrayList<Locator> locators = new ArrayList<>();
        JSONObject summary = new JSONObject();
        SolicitacaoParser.parseResumo(sol, locators, summary, app);

        assertEquals(7, locators.size());
        LocatorAereo flight = (LocatorAereo) locators.get(0);
        // The option marked ESC is used, not the one marked OFE; its locator is trimmed and joined
        // to the requested destination, with a (tarifa) suffix.
        assertEquals("G3RC20 - Recife (REC) (tarifa)", flight.getName());
        // Airline code and flight number go on two lines.
        assertEquals("G3\n1540", flight.getCia());
        // Ticket currency and total come first, then the other currency's total after a slash,
        // then the fees in parentheses with a plus sign.
        assertEquals("R$1250 /USD 240 (+80)", flight.getValue());
        // The reason comes from the quoted flight's JustificativasTrecho and ends with a full
        // stop.
        assertEquals("Horario.", flight.getReason());
        LocatorHotel hotel = (LocatorHotel) locators.get(1);
        assertEquals("R$1500/USD290", hotel.getValue());
        assertEquals("Recife", hotel.getCity());
        // A rental's value is its currency and total with no separator.
        assertEquals("EUR190", ((LocatorLocacao) locators.get(2)).getValue());
        LocatorSimple bus = (LocatorSimple) locators.get(3);
        assertEquals(3, bus.getType());
        // The bus quote has no ValorTotal, so its 25 comes from the matching SolResumo row.
        assertEquals(25.0, bus.getChoice(), 0);
        // 180 is 60 × 3, the first advance's Valor times its Quantidade.
        assertEquals(180.0, ((LocatorSimple) locators.get(4)).getChoice(), 0);
        assertEquals(5, locators.get(6).getType());

        // advances: their sum, whatever the currency, and one total per currency
        assertEquals(250.0, summary.getDouble("ValorTotal"), 0);
        // BRL 180 + 20 = 200 and USD 50 give two entries; the overall total is 180 + 50 + 20 =
        // 250.
        JSONArray perCurrency = summary.getJSONArray("ResumoValores");
        assertEquals(2, perCurrency.length());
        // Each entry is matched by its Moeda rather than by its position in the array.
        for (int i = 0; i < perCurrency.length(); i++)
            assertEquals(perCurrency.getJSONObject(i).getString("Moeda").equals("BRL") ? 200.0 : 50.0,
                    perCurrency.getJSONObject(i).getDouble("ValorTotal"), 0);
        // With two SolRateio entries, the cost centre shows as Rateado.
        assertEquals("Rateado", summary.getString("CentroDeCusto"));
        // Justificativa holds only the first trip justification, while JustificativasViagem joins
        // all of them, each followed by a full stop and a space.
        assertEquals("Feira", summary.getString("Justificativa"));
        assertEquals("Feira. Cliente. ", summary.getString("JustificativasViagem"));
        // getInt accepts a number or a numeric string, so this passes whether the summary stored
        // '12' or 12.
        assertEquals(12, summary.getInt("NroSolic"));
    }

    @Test
    public void theMeritSummaryListsEveryRequestedItem() throws Exception {
        JSONObject sol = new JSONObject("{SolicitacaoId:'s2',NroSolic:2001,MotivoViagem:'Congresso',DataSolicitacao:'2027-01-20T09:00:00',"
                + "Viajante:{NomeCompleto:'Joao Lima'},SolRateio:[],"
                + "SolAereaSolicitado:[{Data:'2027-05-03T08:00:00',OrigemDescricao:'POA',DestinoDescricao:'BSB',Observacao:'Manha'}],"
                + "SolHospedagemSolicitado:[{DataEntrada:'2027-05-03T14:00:00',DataSaida:'2027-05-06T12:00:00',Hotel:'H',Cidade:'Brasilia',Observacao:''}],"
                + "SolServicoSolicitado:[{Data:'2027-05-03T00:00:00',Servico:'Seguro',Observacao:'x'}]}");
        JSONObject form = new JSONObject();
        ArrayList<Locator> locators = new ArrayList<>();
        // With the form JSONObject as the second argument, this is the merit summary overload.
        SolicitacaoParser.parseResumo(sol, form, locators, app);

        // A numeric NroSolic is kept as an Integer, which is what this equality needs.
        assertEquals(2001, form.get("NroSolic"));
        // The form's trip start date is taken from DataSolicitacao.
        assertEquals("2027-01-20T09:00:00", form.getString("DataIniViagem"));
        // An empty SolRateio gives the Não informado text.
        assertEquals("Não informado", form.getString("CentroDeCusto"));
        // One locator for each requested flight, hotel and service entry.
        assertEquals(3, locators.size());
        LocatorMerito flight = (LocatorMerito) locators.get(0);
        // Flights are type 0, and services, checked below, are type 4.
        assertEquals(0, flight.getType());
        // ISO timestamps become day/month/year, and the time is dropped.
        assertEquals("03/05/2027", flight.getData());
        assertEquals("POA - BSB", flight.getComplemento());
        LocatorMerito hotel = (LocatorMerito) locators.get(1);
        // A hotel shows its check-in and check-out dates as a range.
        assertEquals("03/05/2027 - 06/05/2027", hotel.getData());
        assertEquals("H - Brasilia", hotel.getComplemento());
        assertEquals(4, locators.get(2).getType());
    }

    @Test
    public void summariesKeepEveryItemWhenOptionalPartsAreNullOrMissing() throws Exception {
        // the trip summary: a hotel listed before the flight, and a rental with null justifications
        JSONObject sol = new JSONObject("{SolResumo:[{Tipo:'Hospedagem',Id:29},{Tipo:'AEREO',Id:17},{Tipo:'LOCACAO',Id:31}],"
                + "SolAereaSolicitado:[{DestinoDescricao:'Recife (REC)'}],SolAereaCotado:[{Id:17}],"
                + "EscolhaResumoModel:{EscolhaResumoAereoModel:{EscolhaDetalheAereoModels:[{TrechoId:17,EscolhaAereaModels:[{EscolhidoOfertado:'ESC',Localizador:'G3RC20'}]}]}},"
                + "SolHospedagemCotado:[{Id:29}],SolLocacaoCotado:[{Id:31,Locadora:'Auto',JustificativasTrecho:null}]}");
        ArrayList<Locator> locators = new ArrayList<>();
        SolicitacaoParser.parseResumo(sol, locators, new JSONObject(), app);
        // All three items stay, even though the hotel quote has only an Id and the flight quote
        // has no justifications.
        assertEquals(3, locators.size());
        // Locators follow SolResumo's order, so the flight, listed second, is at index 1.
        assertEquals("G3RC20 - Recife (REC) (tarifa)", locators.get(1).getName());
        assertEquals("Auto", locators.get(2).getName());
        // a null EscolhaResumoModel
        locators.clear();
        // put returns the same object, so this reruns the same request with the choice model set
        // to JSON null; all three items are still listed.
        SolicitacaoParser.parseResumo(sol.put("EscolhaResumoModel", JSONObject.NULL), locators, new JSONObject(), app);
        assertEquals(3, locators.size());

        // the merit summary: a null SolRateio and a requested flight without Observacao
        JSONObject merit = new JSONObject("{SolicitacaoId:'s3',NroSolic:3,MotivoViagem:'M',DataSolicitacao:'2027-01-20T09:00:00',"
                + "Viajante:{NomeCompleto:'J'},SolRateio:null,SolAereaSolicitado:[{Data:'2027-05-03T08:00:00',OrigemDescricao:'POA',DestinoDescricao:'BSB'}],"
                + "SolServicoSolicitado:[{Data:'2027-05-03T00:00:00',Servico:'Seguro',Observacao:'x'}]}");
        locators.clear();
        SolicitacaoParser.parseResumo(merit, new JSONObject(), locators, app);
        // The flight and the service; a missing Observacao gives an empty reason rather than an
        // error.
        assertEquals(2, locators.size());
        assertEquals("", locators.get(0).getReason());
    }
}
