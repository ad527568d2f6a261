/*
 * Lists ProductVO cells and keeps one selection across them. The checked flag lives on each
 * ProductVO, and selectedProduct points to the one tapped last. A tap unchecks the previous
 * selection, checks the new one and redraws all rows, so the colours follow the flags.
 * setSelectedProduct only moves the pointer and changes no flag.
 */
package com.dravetix.dwxt.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.beidouzhixun.dingwei.R;
import com.dravetix.dwxt.net.net.common.vo.ProductVO;

import java.util.ArrayList;
import java.util.List;

/**
 * The product cells; a tap selects one, and only the selected one is checked.
 */
public class ProductAdapter extends RecyclerView.Adapter<ProductAdapter.ViewHolder> {
    private final Context context;
    private final List<ProductVO> data = new ArrayList<>();
    /**
     * Null until a tap or a setSelectedProduct call; setData does not clear it, so it may refer to
     * a product that is no longer shown.
     */
    private ProductVO selectedProduct;

    /**
     * Marks the screen that hosts the products.
     */
    public interface OnProductSelectedListener {
    }

    public ProductAdapter(Context context, OnProductSelectedListener listener) {
        this.context = context;
    }

    public void setData(List<ProductVO> list) {
        data.clear();
        data.addAll(list);
        notifyDataSetChanged();
    }

    public ProductVO getSelectedProduct() {
        return selectedProduct;
    }

    public void setSelectedProduct(ProductVO product) {
        selectedProduct = product;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_product, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductVO product = data.get(position);
        holder.nameView.setText(product.getName());
        holder.priceView.setText(product.getPrice());
        // Both the background and the text colour follow the checked flag, and every rebind sets
        // them again because recycled views keep their last colours.
        holder.itemView.setBackgroundColor(Color.parseColor(product.isChecked() ? "#1565C0" : "#EEEEEE"));
        int textColor = product.isChecked() ? Color.WHITE : Color.parseColor("#333333");
        holder.nameView.setTextColor(textColor);
        holder.priceView.setTextColor(textColor);
        holder.itemView.setOnClickListener(v -> {
            // Unchecking the old selection first keeps at most one flag set, provided the flags
            // start cleared; a product that arrives already checked stays checked, since it was
            // never the selection.
            if (selectedProduct != null) {
                selectedProduct.setChecked(false);
            }
            selectedProduct = product;
            product.setChecked(true);
            notifyDataSetChanged();
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView nameView;
        final TextView priceView;

        ViewHolder(View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            priceView = itemView.findViewById(R.id.tvPrice);
        }
    }
}
