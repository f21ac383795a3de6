/*
 * Lists events from EventContentProvider by start time, scrolls near the current moment, and on a
 * tap either opens GameDetailActivity or offers a ticket link. Start values are text in
 * sourceFormat's pattern. Formatting the current time the same way lets plain string comparison
 * order them. The cursor opened in onCreateView is read through the adapter by onActivityCreated
 * and onListItemClick, and onDestroyView closes it.
 */
package cz.veldanor.android.kometa.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.widget.CursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cz.veldanor.android.kometa.GameDetailActivity;
import cz.veldanor.android.kometa.R;
import cz.veldanor.android.kometa.adapter.EventCursorAdapter;
import cz.veldanor.android.kometa.providers.EventContentProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class CalendarFragment extends ListFragment {
    private CursorAdapter adapter;
    /**
     * The pattern is zero-padded and runs from year down to seconds, so comparing two formatted
     * strings lexically also compares them in time.
     */
    protected final SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    /**
     * An unpadded day and month, each followed by a dot, used only to build the ticket dialog
     * title.
     */
    protected final SimpleDateFormat dateFormat = new SimpleDateFormat("d. M.");

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /**
         * Tato metoda vracející view fragmentu načte kurzor z EventContentProvideru,
         * další část nastaví novou třídu zodpovědnou za zobrazení dat z kurzoru
         */
        View view = inflater.inflate(R.layout.fragment_calendar, null);

        Uri URI = EventContentProvider.CONTENT_URI;

        // The click handler reads game_score1 and ticket_url, the short names build the dialog
        // title, and _id is required by CursorAdapter.
        String[] projection = new String[] {"_id", "start",
                "game_team1", "game_team2", "game_team1_short_name",
                "game_team2_short_name", "game_score1",
                "game_score2", "ticket_url"};

        // Ascending start, so list position grows with time, which the scroll logic in
        // onActivityCreated relies on.
        String sortOrder = "start";
        adapter = new EventCursorAdapter(getActivity(),
                getActivity().getContentResolver()
                        .query(URI, projection, null, null, sortOrder));

        setListAdapter(adapter);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter.getCursor().close();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        /**
         * Posunutí seznamu kalendáře k aktuálnímu datu
         */
        super.onActivityCreated(savedInstanceState);
        // Stays -1 when no event starts before now.
        int selection = -1;

        String now = sourceFormat.format(new Date());

        // Scans every row and keeps the last index whose start is earlier than now, which in
        // ascending order is the latest past event. For example, rows 0 to 4 in the past give 4.
        for(int i = 0; i < this.getListAdapter().getCount(); i++) {
            Cursor item = (Cursor) getListAdapter().getItem(i);
            if (item.getString(item.getColumnIndex("start")).compareTo(now) < 0) {
                selection = i;
            }
        }
        // Puts the row before the latest past event at the top, so one earlier event stays
        // visible. With selection 4 the list scrolls to row 3, and a selection of -1, 0 or 1
        // leaves the list at its top.
        if (selection > 1) {
            getListView().setSelection(selection-1);
        }

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        /**
        * Metoda onListItemClick zobrazí detail zápasu, nebo nabídne nákup vstupenky
        */
        Cursor item = (Cursor) adapter.getItem(position);

        // Only game_score1 is checked, so a filled second score with an empty first one still goes
        // to the ticket branch.
        String score = item.getString(item.getColumnIndex("game_score1"));
        // Final because the positive button's listener uses it.
        final String ticket = item.getString(item.getColumnIndex("ticket_url"));

        // A non-empty score opens the detail. Otherwise a non-empty ticket_url shows the purchase
        // dialog, and a row with neither only logs.
        if (!score.equals("")) {
            Intent intShowDetail = new Intent(getActivity(), GameDetailActivity.class);
            intShowDetail.putExtra("id", item.getString(item.getColumnIndex("_id")));
            startActivity(intShowDetail);
        } else if (!ticket.equals("") ) {
            // Stays the current time if start fails to parse, so the title can still be built.
            Date gameDate = new Date();
            try {
                gameDate = sourceFormat.parse(item.getString(item.getColumnIndex("start")));
            } catch (ParseException e) {
                e.printStackTrace();
            }

            String title = dateFormat.format(gameDate) + " " +
                    item.getString(item.getColumnIndex("game_team1_short_name")) + " - " +
                    item.getString(item.getColumnIndex("game_team2_short_name"));
            // Created first and then set up through setters and setButton rather than through the
            // builder.
            final AlertDialog ticketDialog = new AlertDialog.Builder(getActivity()).create();
            ticketDialog.setTitle(title);
            ticketDialog.setMessage(getString(R.string.game_buy_ticket_message));
            ticketDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.game_buy_ticket_back),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            ticketDialog.setButton(DialogInterface.BUTTON_POSITIVE, getString(R.string.game_buy_ticket_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Hands the stored ticket_url to whatever app handles ACTION_VIEW for
                            // it.
                            Intent intBuyTicket = new Intent(Intent.ACTION_VIEW, Uri.parse(ticket));
                            getActivity().startActivity(intBuyTicket);
                            dialog.dismiss();
                        }
                    });
            ticketDialog.show();
        }

        Log.d("item", item.getString(item.getColumnIndex("_id")));
    }
}
